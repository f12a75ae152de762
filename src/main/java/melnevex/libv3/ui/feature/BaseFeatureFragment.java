/*
 * Base fragment that fetches a list of feature widgets for one content type through a RoboSpice
 * SpiceManager and shows them in a horizontal list view. Subclasses supply the request, content
 * type and screen name. onStart starts the manager and loads once until a load succeeds.
 * Pull-to-refresh and refresh analytic events drop the cached result and load again. The shared
 * isRefreshing flag decides whether the list is replaced or updated.
 */
package melnevex.libv3.ui.feature;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;
import java.util.Observable;

import melnevex.lib.config.AppConfig;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.BaseFragment2;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.libv3.callback.FragmentFeatureActionHandler;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.verticalhorizontallistview.HorizontalMainViewServiceV4;

public abstract class BaseFeatureFragment extends BaseFragment2 {
    /**
     * The content type name is appended in the constructor, so each subclass caches its result
     * under its own key.
     */
    private String cacheKey = "key_v3_melnevex_feature_";
    /**
     * Set only after a first, non-refresh load succeeds; until then every onStart requests again.
     */
    private boolean isLoaded;
    /**
     * Created once in onCreateView and returned again on later calls, so the same view and its
     * widgets survive view re-creation.
     */
    private HorizontalMainViewServiceV4 listView;
    private SpiceManager spiceManager;
    private FragmentFeatureActionHandler presenter;
    /**
     * True from refreshFeatures until a response arrives; it routes a successful result to
     * updateWidgets instead of setWidgets.
     */
    private boolean isRefreshing;

    public BaseFeatureFragment() {
        // getContentType runs during construction, so a subclass implementation must not depend on
        // its own fields set in initializers or its constructor.
        if (spiceManager == null) spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        if (presenter == null)
            presenter = new FragmentFeatureActionHandler(BaseFeatureFragment.this, spiceManager, getContentType().getIntValue());

        // Example: a content type whose toString is "BOOK" gives the key
        // "key_v3_melnevex_feature_BOOK".
        cacheKey += getContentType().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the subclass's screen name with Crashlytics so crash reports show which screen
        // was open.
        Crashlytics.setString("Current_Screen", getScreenName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (listView == null) {
            // The list view gets refreshListener, which is how a pull-to-refresh reaches
            // refreshFeatures.
            listView = createListView(getActivity(), spiceManager, getContentType().getIntValue(), refreshListener);
            listView.setCallback(presenter);
            return listView;
        } else {
            return listView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager must be started before execute is called, which is why the load comes after
        // this line.
        spiceManager.start(getActivity());
        if (!isLoaded) loadFeatures();
    }

    @Override
    public void onStop() {
        // Stops the manager when the fragment stops and frees image memory. onStart restarts it.
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    protected void onInit() {

    }

    ///////////////////////////// Feature Data Request

    private void loadFeatures() {
        // The request comes from the subclass; its result is cached under cacheKey.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> request = createFeatureRequest();

        spiceManager.execute(request,
                cacheKey,
                AppConfig.CacheMode.DEFAULT,
                new RequestListener<WidgetRequestResultServiceV4>() {

                    // A failure ends any refresh but leaves isLoaded false, so the next onStart
                    // requests again.
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        showFetchError();
                        if (isRefreshing) {
                            isRefreshing = false;
                            listView.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onRequestSuccess(final WidgetRequestResultServiceV4 response) {
                        handleResult(response);
                    }

                    private void handleResult(WidgetRequestResultServiceV4 response) {
                        // hasError already shows the error toast, so an invalid response only
                        // skips the list update here.
                        if (!hasError(response)) {
                            final List<WidgetInfoServiceV4> list = response.getData().getList();
                            if (isRefreshing) {
                                isRefreshing = false;
                                listView.updateWidgets(list);
                            } else {
                                listView.setWidgets(list);
                                isLoaded = true;
                            }
                        }
                    }
                });
    }

    private ContentChangeListener refreshListener = new ContentChangeListener() {

        @Override
        public void onContentChanged() {
            refreshFeatures();
        }
    };

    private void refreshFeatures() {
        isRefreshing = true;
        // Drops the cached result under cacheKey before requesting again, so the refresh does not
        // return the earlier cached data.
        spiceManager.removeDataFromCache(WidgetRequestResultServiceV4.class, cacheKey);
        loadFeatures();
    }

    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetching data failed.", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true when the response data or its list is null, or when reading them throws, for
     * example on a null response. It shows the toast itself in each of these cases.
     */
    private boolean hasError(WidgetRequestResultServiceV4 response) {
        boolean ret;
        try {
            ret = response.getData() == null || response.getData().getList() == null;
            if (ret) {
                showFetchError();
            }
        } catch (Exception e) {
            showFetchError();
            ret = true;
        }
        return ret;
    }

    /**
     * Subclasses can override this to supply another list view; the default builds a
     * HorizontalMainViewServiceV4 for the content type.
     */
    protected HorizontalMainViewServiceV4 createListView(Context context, SpiceManager spiceManager, int contentTypeValue, ContentChangeListener refreshListener) {
        return new HorizontalMainViewServiceV4(context, spiceManager, contentTypeValue, refreshListener);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof AnalyticEvent) {
            final AnalyticEvent event = (AnalyticEvent) arg;
            if (event.getType() == AnalyticEvent.TYPE_REFRESH) {
                listView.setRefreshing(true);
                refreshFeatures();
            }
        }
    }


    /**
     * Builds the request whose WidgetRequestResultServiceV4 result fills the list.
     */
    abstract protected com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> createFeatureRequest();

    /**
     * Also called from the constructor, to build the handler, the cache key and later the list
     * view.
     */
    public abstract ContentType getContentType();

    /**
     * Used for the Crashlytics screen name in onCreate.
     */
    public abstract String getScreenName();
}
