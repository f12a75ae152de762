/*
 * Builds the RoboSpice requests for signing in, loading the account profile, reading a user's test
 * flags and getting a service token. Each facade method fills a fresh field map and hands it to
 * the shared static post helper. That helper returns a request that posts the map to the account
 * service URL plus a path. Nothing is sent until a SpiceManager executes the request. The auth and
 * token facades are created with the client and hold no state, while the library service is made
 * on first use. One token variant reads the access token of the session held by ServiceLocator, so
 * a session must exist when it is called.
 */
package melnevex.lib.ookbeeme.service;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.libraryapi.ClientLibraryAPIService;
import melnevex.lib.ookbeeme.service.request.AccountLoginResponse;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.LoginResponse;
import melnevex.lib.ookbeeme.service.request.ProfileFetchRequest;
import melnevex.lib.ookbeeme.service.request.TokenResponse;
import melnevex.lib.ookbeeme.service.response.CheckUserTestResponse;
import melnevex.lib.task.ApiUrls;

/**
 * The service client of one session: the API facades its requests are built with.
 */
public class ServiceClient {

    private final ServiceSession<? extends ServiceClient> session;
    /**
     * Created on the first getUserApi call and reused after that for the life of this client.
     */
    private ClientLibraryAPIService userApi;
    private final AuthApi authApi = new AuthApi();
    private final TokenApi tokenApi = new TokenApi();

    public ServiceClient(ServiceSession<? extends ServiceClient> session) {
        this.session = session;
    }

    public ClientLibraryAPIService getUserApi() {
        if (userApi == null) {
            userApi = new ClientLibraryAPIService();
        }
        return userApi;
    }

    public AuthApi getAuthApi() {
        return authApi;
    }

    public TokenApi getTokenApi() {
        return tokenApi;
    }

    /** Posts the fields to the account service and reads the reply as the given type. */
    private static <T> SpringAndroidSpiceRequest<T> post(String path, final Map<String, Object> fields, Class<T> type) {
        // The URL is joined with no separator, so each path is passed without a leading slash; for
        // example "auth/signin" is appended straight to the account service URL. The anonymous
        // request captures the fields map and posts it as it stands when the request runs, not
        // when it is built.
        return new NetworkDataLoader<T>(ApiUrls.getAccountServiceUrl() + path, type) {
            @Override
            public T loadDataFromNetwork() throws Exception {
                return getCustomHeaderRest().postForObject(getUrl(), fields, getResultType());
            }
        };
    }

    /**
     * Sign-in with an email and password or a Facebook token. The variants with a client id
     * register this device with the account; the ones without leave the devices as they are.
     */
    public static class AuthApi {

        /**
         * Sends the client and device ids along with the credentials. AppConfig.appCode fixes
         * which app the sign-in is for.
         */
        public SpringAndroidSpiceRequest<LoginResponse> signIn(String email, String password, String clientId, String deviceId, String environment) {
            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put("email", email);
            fields.put("password", password);
            fields.put("clientId", clientId);
            fields.put("deviceId", deviceId);
            fields.put("environment", environment);
            fields.put("appCode", AppConfig.appCode);
            return post("auth/signin", fields, LoginResponse.class);
        }

        /**
         * Same endpoint as signIn but without the clientId and deviceId fields; the deviceId
         * argument is not put in the map.
         */
        public SpringAndroidSpiceRequest<LoginResponse> signInWithoutDevice(String email, String password, String deviceId, String environment) {
            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put("email", email);
            fields.put("password", password);
            fields.put("environment", environment);
            fields.put("appCode", AppConfig.appCode);
            return post("auth/signin", fields, LoginResponse.class);
        }

        /**
         * Here the caller's appId, not AppConfig.appCode, is sent under appCode, and register is
         * sent as a boolean.
         */
        public SpringAndroidSpiceRequest<LoginResponse> facebookSignIn(String facebookToken, String facebookAppId, String deviceId, String appId, boolean register) {
            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put("accessToken", facebookToken);
            fields.put("facebookAppId", facebookAppId);
            fields.put("deviceId", deviceId);
            fields.put("appCode", appId);
            fields.put("register", register);
            return post("meauth/facebook/authorize", fields, LoginResponse.class);
        }

        /**
         * Differs from facebookSignIn only by leaving deviceId out of the fields, though the
         * method still accepts it.
         */
        public SpringAndroidSpiceRequest<LoginResponse> facebookSignInWithoutDevice(String facebookToken, String facebookAppId, String deviceId, String appId, boolean register) {
            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put("accessToken", facebookToken);
            fields.put("facebookAppId", facebookAppId);
            fields.put("appCode", appId);
            fields.put("register", register);
            return post("meauth/facebook/authorize", fields, LoginResponse.class);
        }

        /** The account profile of a signed-in client. */
        public SpringAndroidSpiceRequest<AccountLoginResponse> requestAccount(ApiClient client) {
            // Builds the profile URL from the account detail URL, the fixed "melnevex/" segment
            // and the client's user id; user id 42 gives .../melnevex/42/profile. The access token
            // and app code are handed to ProfileFetchRequest.
            return new ProfileFetchRequest(ApiUrls.getAccountDetailUrl() + "melnevex/" + client.getUserId() + "/profile",
                    client.getAccessToken(), AppConfig.appCode);
        }

        /** Whether the signed-in user is a test user with debug flags. */
        public SpringAndroidSpiceRequest<CheckUserTestResponse> requestUserStatus(String userId, String environment, final ApiClient client) {
            // userId and environment are appended as given, with no encoding.
            String url = ApiUrls.getUserServiceUrl() + "user/" + userId + "/app/" + AppConfig.appCode + "/flags?environment=" + environment;
            return new BaseRestService<CheckUserTestResponse>(url, CheckUserTestResponse.class, AppConfig.appCode) {
                @Override
                public CheckUserTestResponse loadDataFromNetwork() throws Exception {
                    // The token is read from the client when the request runs, so a token
                    // refreshed between building and running is the one that gets sent.
                    setAuthorzieToken(client.getAccessToken());
                    return getCustomHeaderRest().getForObject(getUrl(), CheckUserTestResponse.class);
                }
            };
        }
    }

    /**
     * The service token of a signed-in user.
     */
    public static class TokenApi {

        public SpringAndroidSpiceRequest<TokenResponse> requestToken(String authToken) {
            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put("authToken", authToken);
            fields.put("appCode", AppConfig.appCode);
            // Exchanges an auth token for a service token at the same auth/token path that the
            // other variant uses.
            return post("auth/token", fields, TokenResponse.class);
        }

        /** A fresh service token for the signed-in user of this device's client. */
        public SpringAndroidSpiceRequest<TokenResponse> requestToken(String clientId, String appCode) {
            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put("clientId", clientId);
            // Reads the current access token from the process-wide session rather than from an
            // argument. ServiceLocator must therefore hold the signed-in session when this request
            // is built.
            fields.put("accessToken", ServiceLocator.getInstance().getSession().getApiClient().getAccessToken());
            fields.put("appCode", appCode);
            return post("auth/token", fields, TokenResponse.class);
        }
    }
}
