/*
 * Requests an API token for the current session's client as soon as it is built. On success it
 * stores the returned token on the account, saves the API client, writes the user info to
 * "token.ob" in the app files folder and reports to the ServiceCallback. A static AuthState shared
 * by every instance controls requests: one is sent only while state is Idle. Success sets
 * Authorize, a failed request sets Idle, and remember=true forces Idle first. When offline, no
 * request is made and the listener gets an empty ServiceError.
 */
package melnevex.libv3.utilities;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.RequestListener;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.TokenResponse;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.preferences.FileUtils;
import melnevex.lib.preferences.NetworkUtils;
import melnevex.libv3.callback.ServiceCallback;

public class TokenAuthorizer {

    private SpiceRequestManager requestSender;
    private ServiceCallback listener;
    private Activity activity;

    /**
     * All the work happens in the constructor. With remember false and state not Idle, no request
     * is sent and the listener is never called.
     */
    public TokenAuthorizer(Activity activity, SpiceRequestManager requestSender, ServiceCallback listener, boolean remember) {
        this.requestSender = requestSender;
        this.listener = listener;
        this.activity = activity;

        // Check network
        if (!NetworkUtils.isOnline(activity)) {
            if (this.listener != null) {
                this.listener.onServiceError(new ServiceError());
            }
        } else {
            ServiceLocator.getInstance().getSession();

            if (remember) {
                // remember resets the shared state, so a new request is sent even after an earlier
                // success.
                state = AuthState.Idle;
            }
            if (state == AuthState.Idle) {
                this.requestSender.execute(ServiceLocator.getInstance()
                        .getApi()
                        .getTokenService()
                        .requestToken(ServiceLocator.getInstance().getSession().getAccount().getApiClient().getClientId(), AppConfig.appCode),
                    new RequestListener<TokenResponse>() {
                        @Override
                        public void onRequestFailed(ServiceError error) {
                            // A failed request returns the shared state to Idle, so the next
                            // instance can try again.
                            state = AuthState.Idle;
                            if (TokenAuthorizer.this.listener != null) {
                                TokenAuthorizer.this.listener.onServiceError(error);
                            }
                        }

                        @Override
                        public void onRequestSuccess(TokenResponse tokenResponse) {
                            if (tokenResponse != null
                                    && tokenResponse.getData() != null) {

                                state = AuthState.Authorize;

                                // The new token object takes the access token, remember mark and
                                // device id of the current client before it is saved, so those
                                // values carry over.
                                ApiClient client = ServiceLocator.getInstance()
                                        .getSession()
                                        .getAccount()
                                        .getApiClient();
                                // Copy Access Token
                                tokenResponse.getData()
                                        .setAccessToken(client.getAccessToken());

                                // Copy Remember Me
                                if (client.isRemember()) {
                                    tokenResponse.getData()
                                            .markRemembered();
                                }
                                tokenResponse.getData().setDeviceId(client.getDeviceId());

                                // Save
                                ServiceLocator.getInstance()
                                        .getSession()
                                        .getAccount()
                                        .setToken(tokenResponse.getData()); // Save Token to account instance
                                // The API client is saved after the new token is placed on the
                                // account.
                                ServiceLocator.getInstance()
                                        .getSession()
                                        .getAccount()
                                        .getApiClient()
                                        .save(); // Save API Client
                                // Save account info
                                File f = new File(TokenAuthorizer.this.activity.getFilesDir(), "token.ob");
                                // Writes the toString of the user info as bytes, replacing the
                                // file on each success.
                                String s = ServiceLocator.getInstance().getSession().getAccount().getUserInfo().toString();
                                FileUtils.writeBytes(f, s.getBytes());

                                if (TokenAuthorizer.this.listener != null) {
                                    TokenAuthorizer.this.listener.onServiceResult(tokenResponse);
                                }

                            } else if (tokenResponse != null
                                    && tokenResponse.getError() != null) {
                                // An error without a message is shown through its toString(); the
                                // listener gets the error as a failed request does. A response
                                // with neither data nor error does nothing.
                                if (tokenResponse.getError().getMessage() != null) {
                                    // A message is preferred when the error has one.
                                    ToastHelper.show(TokenAuthorizer.this.activity, tokenResponse.getError()
                                        .getMessage(), Toast.LENGTH_LONG);
                                } else {
                                    ToastHelper.show(TokenAuthorizer.this.activity, tokenResponse.getError().toString(), Toast.LENGTH_LONG);
                                }
                                if (TokenAuthorizer.this.listener != null) {
                                    TokenAuthorizer.this.listener.onServiceError(tokenResponse.getError());
                                }
                            }
                        }
                    }
                );
            }
        }

    }

    public static enum AuthState {
        Authorize, Refresh, Idle
    }

    /**
     * Static, so it is shared by every TokenAuthorizer and lasts for the whole process; only Idle
     * lets a request go out.
     */
    public static AuthState state = AuthState.Idle;

}
