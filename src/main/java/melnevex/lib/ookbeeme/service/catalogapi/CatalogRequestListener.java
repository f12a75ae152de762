/*
 * RoboSpice listener that casts each successful result to CatalogObjectResponse and passes it to
 * handleCatalog, which does nothing here and can be overridden. Failures are ignored. A result of
 * any other type throws ClassCastException.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class CatalogRequestListener implements RequestListener
{

    @Override
    public void onRequestSuccess(final Object result)
    {
        handleCatalog((CatalogObjectResponse) result);
    }

    @Override
    public void onRequestFailure(SpiceException spiceException)
    {

    }

    public void handleCatalog(CatalogObjectResponse catalogObjectResponse)
    {

    }
}
