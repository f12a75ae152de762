/*
 * Shows the newspaper featured widgets in a FeatureListView, loaded through a SpiceManager that
 * the fragment owns. onStart starts the manager and runs loadData until a first normal load
 * succeeds. When the list reports a content change through refreshListener, or a RELOAD analytic
 * event arrives, refreshData drops the cached result and fetches again. The request callbacks and
 * refreshData share the refreshing and dataLoaded flags: refreshing selects refreshWidgets over
 * setWidgets, and dataLoaded decides whether onStart loads again. The manager is started in
 * onStart and stopped in onStop.
 */
package melnevex.libv3.ui.feature.newspaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import melnevex.lib.config.AppConfig;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.BaseFragment2;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.verticalhorizontallistview.FeatureListView;

public class NewspaperFeaturedFragment extends BaseFragment2 {

  private static final String FEATURE_KEY = "key_v3_melnevex_featurenewspaper";
  private int contentTypeId = -1;
  /**
   * A single manager per fragment, also given to the shop action handler and the list view, so
   * they all use one request service.
   */
  private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
  private FragmentShopActionHandler shopActionHandler =
      new FragmentShopActionHandler(this, spiceManager, ContentType.NEWSPAPER.getIntValue());
  private ContentChangeListener refreshListener = new ContentChangeListener() {
    @Override
    public void onContentChanged() { refreshData(); }
  };
  private ShopCallback callback;
  /**
   * Set only after the first successful non-refresh load; while it stays false, each onStart
   * fetches again.
   */
  private boolean dataLoaded;
  /**
   * Raised by refreshData and lowered by the callback that ends the following load.
   */
  private boolean refreshing;
  private FeatureListView listView;

  private void loadData() {
    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResult> request = ObServiceContext.getInstance().requestFeatureNewspaper();
    // The result is stored under FEATURE_KEY, the same key refreshData removes so that a reload
    // does not reuse it.
    spiceManager.execute(request, FEATURE_KEY, AppConfig.CacheMode.DEFAULT, new RequestListener<WidgetRequestResult>() {
      @Override
      public void onRequestSuccess(WidgetRequestResult widgetRequestResult) {
        handleResult(widgetRequestResult);
      }

      @Override
      public void onRequestFailure(SpiceException spiceException) {
        // A failed fetch ends any refresh and clears the list's refreshing state, even when it was
        // a first load.
        refreshing = false;
        listView.setRefreshing(false);
        showFetchError();
      }

      void handleResult(WidgetRequestResult result) {
        // The refreshing flag picks refreshWidgets over setWidgets. Only the non-refresh path sets
        // dataLoaded. If validation fails, the refresh ends.
        if (isResultValid(result)) {
          if (refreshing) {
            refreshing = false;
            listView.refreshWidgets(result.getResult().getSubListSubwidgets());
          } else {
            listView.setWidgets(result.getResult().getSubListSubwidgets());
            dataLoaded = true;
          }
        } else {
          refreshing = false;
          listView.setRefreshing(false);
        }
      }
    });
  }

  private void refreshData() {
    refreshing = true;
    // Drop the cached copy so the next request goes to the network
    spiceManager.removeDataFromCache(WidgetRequestResult.class, FEATURE_KEY);
    loadData();
  }

  /**
   * Returns true only if the result body and its sub-widget list are both non-null. Every false
   * path shows the error toast first, and any exception from the getters, such as one caused by a
   * null result, also yields false.
   */
  private boolean isResultValid(WidgetRequestResult result) {
    try {
      if (result.getResult() == null || result.getResult().getSubListSubwidgets() == null) {
        showFetchError();
      } else return true;
    } catch (Exception ingored) {
      showFetchError();
    }

    return false;
  }

  private void showFetchError() {
    Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Tags crash reports with this screen's name.
    Crashlytics.setString("Current_Screen", "Newspaper Featured");
  }

  public NewspaperFeaturedFragment() {}

  public NewspaperFeaturedFragment(ShopCallback callback) {
    this.callback = callback;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The list view is built on the first call only and the same instance is returned after that,
    // so widgets already set remain when the view is created again.
    if (listView == null) {
      listView =
          new FeatureListView(getActivity(), spiceManager, ContentType.NEWSPAPER.getIntValue(),
              refreshListener);
      listView.setShopActionHandler(shopActionHandler);
      return listView;
    }
    return listView;
  }

  @Override
  protected void onEmptyRefresh() {}

  @Override public void onStart() {
    super.onStart();

    spiceManager.start(getActivity());

    // Avoids a second fetch when data is already loaded, so coming back to the screen shows the
    // earlier widgets.
    if (!dataLoaded) {
      loadData();
    }
  }

  @Override public void update(Observable observable, Object data) {
    if (data instanceof AnalyticEvent) {
      if (((AnalyticEvent) data).getType() == AnalyticEvent.RELOAD) {
        // Turns on the list's refreshing state before refreshData starts. Any other event type, or
        // data that is not an AnalyticEvent, does nothing.
        listView.setRefreshing(true);
        refreshData();
      }
    }
  }

  @Override public void onStop() {
    spiceManager.shouldStop();
    // Clears the shared image loader's memory cache every time this screen stops.
    ImageLoader.getInstance().clearMemoryCache();
    super.onStop();
  }
}
