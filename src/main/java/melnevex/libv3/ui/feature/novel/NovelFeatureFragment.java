/*
 * Loads the novel feature widget through the SpiceManager under a fixed cache key and hands its
 * shelves to a FeatureListView built once in onCreateView. onStart starts the manager and loads
 * unless a first load has already succeeded. A pull on the list, through refreshListener, or a
 * RELOAD event runs refreshData. refreshData sets the refreshing flag and drops the cached entry
 * before loading, and the success handler uses the flag to choose refreshWidgets over setWidgets.
 */
package melnevex.libv3.ui.feature.novel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.BaseFragment2;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.verticalhorizontallistview.FeatureListView;

/**
 * Featured page of the novel tabs, built like the other featured pages from the novel feature
 * widget. A pull or a reload event drops the cached copy and loads it again.
 */
public class NovelFeatureFragment extends BaseFragment2 {

    private static final String FEATURE_WIDGET_ID = "0.feature_novel";
    private static final String FEATURE_KEY = "key_v3_melnevex_featurenovel";
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Declared after spiceManager, so field order hands the handler the manager object rather than
     * null.
     */
    private FragmentShopActionHandler shopActionHandler = new FragmentShopActionHandler(this, spiceManager, ContentType.NOVEL.getIntValue());
    private ContentChangeListener refreshListener = new ContentChangeListener() {
        @Override
        public void onContentChanged() {
            refreshData();
        }
    };
    private ShopCallback callback;
    private boolean dataLoaded;
    private boolean refreshing;
    private FeatureListView listView;

    public NovelFeatureFragment() {
    }

    public NovelFeatureFragment(ShopCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names this screen in crash reports.
        Crashlytics.setString("Current_Screen", "Novel Featured");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (listView == null) {
            listView = new FeatureListView(getActivity(), spiceManager, ContentType.NOVEL.getIntValue(), refreshListener);
            listView.setShopActionHandler(shopActionHandler);
        }
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // dataLoaded is set only by a successful first load, so a failed one is tried again on the
        // next start.
        if (!dataLoaded) {
            loadData();
        }
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent && ((AnalyticEvent) data).getType() == AnalyticEvent.RELOAD) {
            // A reload event does not come from a pull gesture, so the spinner is shown here by
            // hand.
            listView.setRefreshing(true);
            refreshData();
        }
    }

    private void loadData() {
        spiceManager.execute(ObServiceContext.getInstance().requestGetWidgetByID(FEATURE_WIDGET_ID), FEATURE_KEY, AppConfig.CacheMode.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                // A result without its shelves counts as an error: the toast shows, the spinner
                // stops and the list keeps what it had.
                if (result == null || result.getResult() == null || result.getResult().getSubListSubwidgets() == null) {
                    Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
                    refreshing = false;
                    listView.setRefreshing(false);
                } else if (refreshing) {
                    refreshing = false;
                    listView.refreshWidgets(result.getResult().getSubListSubwidgets());
                } else {
                    listView.setWidgets(result.getResult().getSubListSubwidgets());
                    dataLoaded = true;
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                refreshing = false;
                listView.setRefreshing(false);
                Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void refreshData() {
        refreshing = true;
        // Drops the copy cached under FEATURE_KEY so that the reload is not answered from it.
        spiceManager.removeDataFromCache(WidgetRequestResult.class, FEATURE_KEY);
        loadData();
    }
}
