/*
 * Fragment for the book feature screen that loads a WidgetRequestResult from ObServiceContext
 * through its own SpiceManager and shows its sub-widgets in a FeatureListView. onStart starts the
 * manager and loads until one load succeeds. Pull-to-refresh or a refresh analytic event clears
 * the cached result and loads again. The isRefreshing flag decides whether the list is replaced or
 * updated.
 */
package melnevex.libv3.ui.feature.book;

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

import java.util.Observable;

import melnevex.lib.config.AppConfig;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.BaseFragment2;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.verticalhorizontallistview.FeatureListView;

public class BookFeatureFragment extends BaseFragment2 {
    private FeatureListView listView;
    private boolean isLoaded;
    /**
     * Not read in the shown code.
     */
    private int selectedIndex = -1;
    /**
     * Fixed key, so every instance of this fragment shares one cached result.
     */
    private static final String CACHE_KEY = "key_v3_melnevex_featurebook";
    private ShopCallback callback;
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Built at field initialization with the same manager, so the list view's actions run on the
     * requests this fragment starts and stops.
     */
    private FragmentShopActionHandler presenter = new FragmentShopActionHandler(this, spiceManager, ContentType.BOOK.getIntValue());
    private boolean isRefreshing;

    public BookFeatureFragment() {
    }

    public BookFeatureFragment(ShopCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Book Featured");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (listView == null) {
            // Built once and returned again on later calls, keeping loaded widgets when the view
            // is re-created.
            listView = new FeatureListView(getActivity(), spiceManager, ContentType.BOOK.getIntValue(), refreshListener);
            listView.setCallback(presenter);
            return listView;
        } else {
            return listView;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // refresh
        if (data instanceof AnalyticEvent) {
            final AnalyticEvent event = (AnalyticEvent) data;
            if (event.getType() == AnalyticEvent.TYPE_REFRESH) {
                // Shows the refresh indicator before reloading, because this path does not come
                // from the list's own pull-to-refresh.
                listView.setRefreshing(true);
                refreshFeatureBook();
            }
        }
    }

    @Override
    protected void onInit() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Started before any execute call; onStop pairs this with shouldStop.
        spiceManager.start(getActivity());
        if (!isLoaded) loadFeatureBook();
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        // Clears the image loader's memory cache each time the fragment stops.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    private void loadFeatureBook() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResult> request = ObServiceContext.getInstance().requestFeatureBook();
        spiceManager.execute(request,
                CACHE_KEY,
                AppConfig.CacheMode.DEFAULT,
                new RequestListener<WidgetRequestResult>() {

                    // A failure leaves isLoaded false, so the next onStart
                    // requests again.
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // Unlike the success path, failure always clears the refresh flag and
                        // indicator, whether or not a refresh was running.
                        isRefreshing = false;
                        listView.setRefreshing(false);
                        showFetchError();
                    }

                    @Override
                    public void onRequestSuccess(final WidgetRequestResult result) {
                        handleResult(result);
                    }

                    private void handleResult(WidgetRequestResult result) {
                        // hasError returns true when the result and its sub-widget list are
                        // present, so this branch fills the list.
                        if (hasError(result)) {
                            if (isRefreshing) {
                                isRefreshing = false;
                                listView.updateWidgets(result.getResult().getSubListSubwidgets());
                            } else {
                                listView.setWidgets(result.getResult().getSubListSubwidgets());
                                isLoaded = true;
                            }
                        } else {
                            // Missing data ends any refresh without touching the list. hasError
                            // has already shown the toast.
                            isRefreshing = false;
                            listView.setRefreshing(false);
                        }
                    }
                });
    }

    private void refreshFeatureBook() {
        isRefreshing = true;
        // Removes the cached WidgetRequestResult under the shared key so the next execute does not
        // reuse it.
        spiceManager.removeDataFromCache(WidgetRequestResult.class, CACHE_KEY);
        loadFeatureBook();
    }

    private ContentChangeListener refreshListener = new ContentChangeListener() {

        @Override
        public void onContentChanged() {
            refreshFeatureBook();
        }
    };

    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    private boolean hasError(WidgetRequestResult result) {
        // Starts false and becomes true only when getResult and its sub-widget list are non-null.
        // A null or throwing result keeps false and shows the toast.
        boolean ret = false;
        try {
            if (result.getResult() == null || result.getResult().getSubListSubwidgets() == null) {
                showFetchError();
            } else {
                ret = true;
            }
        } catch (Exception e) {
            showFetchError();
        }
        return ret;
    }
}
