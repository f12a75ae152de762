/*
 * Reports sign-in flow events: cancellation, sign-in with a code and message or with a provider
 * and target, a result for each provider, sign-out and registration. SignInProvider lists two
 * providers.
 */
package melnevex.libv3.callback;

import melnevex.lib.config.LoginProvider;
import melnevex.lib.ookbeeme.service.request.LoginTarget;

public interface SignInCallback {
    void onCancel();

    void onSignInCancelled();

    void onSignIn(String code, String message);

    void onSignInWithAccount(String provider, LoginTarget loginTarget);

    void onSignInResult(LoginProvider provider, boolean result);

    void onSignOut();

    void onRegister(String title, String message);

    public enum SignInProvider {
        Facebook,
        Melnevex;
    }
}
