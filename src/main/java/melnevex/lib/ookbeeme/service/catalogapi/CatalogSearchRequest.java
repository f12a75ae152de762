/*
 * Runs a paged catalog search: the stored start, length, query, countries and mature flag become
 * query parameters appended to the base URL. The response is decoded as the result type set in the
 * constructor. The public constructor fixes that type to BookListEnvelope, and subclasses can pass
 * another type through the protected constructor and reuse fetch.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import android.net.Uri;
import java.net.URI;
import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.ookbeeme.service.catalogapi.model.BookListEnvelope;

public class CatalogSearchRequest extends NetworkDataLoader {
    private int start;
    private int length;
    private String query;
    private String countries;
    private boolean hideMature;

    public CatalogSearchRequest(String url, int start, int length, String query, String countries, boolean hideMature) {
        this(url, BookListEnvelope.class, start, length, query, countries, hideMature);
    }

    /**
     * resultClass goes to the superclass, and fetch later asks getResultType for the type to
     * decode into.
     */
    protected CatalogSearchRequest(String url, Class resultClass, int start, int length, String query, String countries, boolean hideMature) {
        super(url, resultClass);
        this.start = start;
        this.length = length;
        this.query = query;
        this.countries = countries;
        this.hideMature = hideMature;
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchCatalog();
    }

    public BookListEnvelope fetchCatalog() throws Exception {
        // The cast only holds when the result type is BookListEnvelope, as the public constructor
        // sets it.
        return (BookListEnvelope) fetch();
    }

    protected Object fetch() throws Exception {
        // The builder has no scheme or path, so it renders only the query part. For example, start
        // 0, length 20, hideMature false and query cat give
        // ?start=0&length=20&hideMature=false&query=cat, which is then joined onto getUrl().
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("start", "" + start);
        builder.appendQueryParameter("length", "" + length);
        builder.appendQueryParameter("hideMature", Boolean.toString(hideMature));
        builder.appendQueryParameter("query", query);
        // When countries is null the parameter is left out entirely, while the other four are
        // always added.
        if (countries != null) {
            builder.appendQueryParameter("countries", countries);
        }
        // The builder's percent-encoding is kept and the URI is passed as is, without template expansion.
        String params = builder.build().toString();
        return getCustomHeaderRest().getForObject(URI.create(getUrl() + params), getResultType());
    }
}
