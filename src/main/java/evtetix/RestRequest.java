package evtetix;

import com.octo.android.robospice.d.b.e_2;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import melnevex.lib.v3.config.AppConfig;
import org.j.c.a.h_2;
import org.j.c.a.j;
import org.j.c.b.c_2;
import org.j.c.b.i_2;
import org.j.e.a.l;

/**
 * Base for the typed requests in evtetix.api. It keeps the target URL and builds the template they
 * call. The constructor installs a retry policy whose a() and b() both return 0 and whose a(e_2)
 * ignores the exception.
 */
public abstract class RestRequest<T> extends com.octo.android.robospice.f.d.a_2<T> {

    private String url;

    public RestRequest(String url, Class<T> clazz) {
        super(clazz);
        this.url = url;

        setRetryPolicy(new com.octo.android.robospice.g.b_2() {
            @Override
            public int a() {
                return 0;
            }

            @Override
            public long b() {
                return 0;
            }

            @Override
            public void a(e_2 spiceException) {
            }
        });
    }

    protected String getUrl() {
        return url;
    }

    /**
     * Builds a new template on each call. Its request factory has the base template's factory
     * create the request, then adds the locale language, the application/json media type and the
     * auth headers to every request.
     */
    protected l createRestTemplate() {
        l restTemplate = super.getRestTemplate();
        final l newRestTemplate = new l(new j() {
            @Override
            public h_2 a(URI uri, org.j.c.h_2 method) throws IOException {
                h_2 request = getRestTemplate().a().a(uri, method);
                setRetryPolicy(new com.octo.android.robospice.g.b_2() {
                    @Override
                    public int a() {
                        return 0;
                    }

                    @Override
                    public long b() {
                        return 0;
                    }

                    @Override
                    public void a(e_2 spiceException) {
                    }
                });
                org.j.c.e_2 headers = request.b();

                // Device language with full weight, e.g. "en;q=1".
                headers.a(Locale.getDefault().getLanguage() +";q=1");
                headers.a(org.j.c.a_2.e);
                headers.a(new org.j.c.l("application", "json"));
                // Each auth header is added only when its value exists, so requests made before
                // sign-in carry neither. For access token abc the Authorization value is Token
                // token="abc".
                if (AppConfig.getInstance().getApiKey() != null) {
                    headers.c("Melnevex-TK-Rest-API-Key", AppConfig.getInstance().getApiKey());
                }
                if (AuthManager.getInstance().getSession().getToken() != null) {
                    headers.c("Authorization", "Token token=\"" + AuthManager.getInstance().getSession().getToken().getAccessToken() + "\"");
                }

                return request;
            }
        });
        List messageConverters = restTemplate.c();
        messageConverters.add(new c_2());
        messageConverters.add(new i_2());
        messageConverters.add(new org.j.c.b.b.a_2());
        // The converter list, including the three just appended, and two other settings are copied
        // from the base template.
        newRestTemplate.b(restTemplate.c());
        newRestTemplate.a(restTemplate.b());
        newRestTemplate.a(restTemplate.d());
        return newRestTemplate;
    }

    /**
     * Adds the same two headers as the factory in createRestTemplate, so keep both in step.
     */
    protected void addAuthHeaders(org.j.c.e_2 headers) {
        if (AppConfig.getInstance().getApiKey() != null) {
            headers.c("Melnevex-TK-Rest-API-Key", AppConfig.getInstance().getApiKey());
        }
        if (AuthManager.getInstance().getSession().getToken() != null) {
            headers.c("Authorization", "Token token=\"" + AuthManager.getInstance().getSession().getToken().getAccessToken() + "\"");
        }
    }

    /**
     * Always returns null.
     */
    public T getResult() {
        return null;
    }
}
