/*
 * Network loader base that stamps app identity onto outgoing headers: the app version, an optional
 * REST API key, a debug flag when the session client is in debug mode, and a user agent prefixed
 * with the app name and version. The app code picks between the two header names and the two agent
 * prefixes.
 */
package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.ookbeeme.service.ServiceLocator;

public abstract class HeaderAwareRequest<T> extends NetworkDataLoader<T> {

    public HeaderAwareRequest(String url, Class<T> clazz) {
        super(url, clazz);
    }

    @Override
    protected void addVersionApp(org.springframework.http.HttpHeaders headers){
        headers.set("Melnevex-Auth-App-Version", AppConfigHolder.getInstance().getAppVersion());

        // The key header is left out when no key is configured.
        if (AppConfigHolder.getInstance().getRestApiKey() != null) {
            headers.set("Melnevex-Auth-Rest-Api-Key", AppConfigHolder.getInstance().getRestApiKey());
        }
        // getAppCode() must not be null. ME_102 selects the Melnevex-Me flag header and the
        // ReadoraPlus user-agent prefix.
        boolean isOokbeMe = AppConfigHolder.getInstance().getAppCode().equals("ME_102");
        // Requires an active session account, because the client is read again on every call.
        melnevex.lib.ookbeeme.service.request.ApiClient client = ServiceLocator.getInstance().getSession().getAccount().getAuthor();
        if (client.isDebug()) {
            if (isOokbeMe) {
                headers.set("Melnevex-Me-Flags", "d");
            } else {
                headers.set("Melnevex-Flags", "d");
            }
        }
        // Prefix the existing user agent with the app name and version
        String userAgent = headers.getUserAgent();
        if (isOokbeMe) {
            String prefix = "ReadoraPlus" + "/" + AppConfigHolder.getInstance().getAppVersion();
            // Example: with version 5.1 and an existing agent X, the result is ReadoraPlus/5.1/X.
            // With no existing agent it is just ReadoraPlus/5.1.
            headers.setUserAgent(userAgent != null ? prefix + "/" + userAgent : prefix);
        }
        else {
            String prefix = "Readora" + "/" + AppConfigHolder.getInstance().getAppVersion();
            headers.setUserAgent(userAgent != null ? prefix + "/" + userAgent : prefix);
        }
    }

}
