package melnevex.lib.ookbeeme.service.request;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.ookbeeme.service.ServiceLocator;

/**
 * Base for requests sent with an ApiClient token. refreshAuthore swaps in the session's current
 * client for later sends.
 */
public abstract class AuthorizedRequest<T> extends NetworkDataLoader<T> {
    private ApiClient _author;
    private boolean enableEtag;

    private String mKeyMapEtag;

    public AuthorizedRequest(Class<T> clazz,String url,ApiClient author) {
        super(url, clazz);
        _author = author;
    }

    public void refreshAuthore(){
        _author = ServiceLocator.getInstance().getSession().getAccount().getAuthor();
    }

    public ApiClient getAuthorInfo(){
        return _author;
    }


    @Override
    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
        super.setEnableEtag(enableEtag);
    }

    /**
     * Kept here because the request factory in getAuthorRest reads mKeyMapEtag each time it builds
     * headers.
     */
    @Override
    protected void setKeyMapEtag(String keyMapEtag) {
        this.mKeyMapEtag = keyMapEtag;
        super.setKeyMapEtag(keyMapEtag);
    }


    // Wraps the base template so every request carries the token and app headers
    protected org.j.e.a.l getAuthorRest() {
        final org.j.e.a.l template = super.getRestTemplate();
        // The factory runs for every outgoing request, so each send reads _author and mKeyMapEtag
        // anew.
        org.j.e.a.l rest = new org.j.e.a.l(new org.j.c.a.j() {

            @Override
            public org.j.c.a.h_2 a(URI url, org.j.c.h_2 method)
                    throws IOException {
                org.j.c.a.h_2 result = template.a().a(url, method);
                setRetryPolicy(new com.octo.android.robospice.g.b_2() {
                    @Override
                    public void a(com.octo.android.robospice.d.b.e_2 paramSpiceException) {
                    }

                    @Override
                    public int a() {
                        return 0;
                    }

                    @Override
                    public long b() {
                        return 0;
                    }
                });

                org.j.c.e_2 headers = result.b();
                // Device language with full weight, e.g. "th;q=1".
                headers.a(Locale.getDefault().getLanguage() + ";q=1");
                checkCanEnableEtag(headers, mKeyMapEtag);
                headers.a(new org.j.c.l("application", "json"));
                // The token is read when each request is created, so a refreshAuthore call takes
                // effect on the next send.
                headers.c("Authorization", "Token token=\"" + _author.getToken() + "\"");
                headers.c("Accept-Encoding", "");
                // Runs after the fixed headers above, so it sees the user agent already in place
                // and prefixes it.
                addVersionApp(headers);
                return result;
            }
        });
        // Two converters are added to the base template's list before the new template takes its
        // converter list and two other settings from the base.
        List list = template.c();
        list.add(new org.j.c.b.i_2());
        org.j.c.b.b.a_2 converter = new org.j.c.b.b.a_2();
        list.add(converter);
        rest.b(template.c());
        rest.a(template.b());
        rest.a(template.d());

        return rest;
    }

}
