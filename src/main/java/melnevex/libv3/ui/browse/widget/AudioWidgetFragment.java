/*
 * Shows a grid of audio widgets and lets the user drill into nested widget lists or open linked
 * widgets in a dialog. A top-level instance fetches its list from AppConfig.audioWidgetLink in
 * onStart, first requesting the widget package when that link is empty. A nested instance gets its
 * list from its parent and skips the fetch when the parent had already loaded. Opening an item
 * with nested widgets pushes another instance onto the back stack and pushes its title. Refresh,
 * from pull-to-refresh or a RELOAD event, drops the cached result and refetches; on success it
 * pops the back stack and resets the titles.
 */
package melnevex.libv3.ui.browse.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import melnevex.lib.config.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.BaseFragment2;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.libv3.DialogListener;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.ActionCallback;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.tabs.ShopCallback;

public class AudioWidgetFragment extends BaseFragment2 {

    /**
     * Started in onStart and stopped in onStop; every fetch in this class runs through it.
     */
    private SpiceRequestManager spiceManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);
    private WidgetGridView gridView;
    private List<AudioBookInfo> items = new ArrayList<AudioBookInfo>();
    /**
     * Set by refresh and consumed by the next successful fetch, which then resets navigation; a
     * failed fetch clears it.
     */
    private boolean needsReload;
    private LoadingDialog loadingDialog;
    /**
     * Called after every hideLoading, whether the load succeeded or failed.
     */
    private ActionCallback loadingListener;

    /**
     * Handed to the grid's pull-to-refresh and passed to nested instances as their dismiss
     * callback.
     */
    private ContentChangeListener refreshCallback = new ContentChangeListener() {
        @Override
        public void onContentChanged() {
            refresh();
        }
    };

    private int colorIndex;
    private ContentChangeListener dismissCallback;
    private DialogListener dialogListener;
    private GridItemListener gridListener = new GridItemListener() {
        @Override
        public void onPageChanged(int index) {

        }

        @Override
        public void onItemOpened(AudioBookInfo item) {
            // The title is set and pushed so the title stack follows each nested grid; a refresh
            // clears that stack.
            FragmentTabs.setTitleText(item.getTitle());
            FragmentTabs.pushTitle(item.getTitle());
            pushAudioFragment(item.getWidgets());

        }

        @Override
        public void onItemLinkOpened(AudioBookInfo item) {
            openWidget(item.getLinkUrl());

        }

        @Override
        public void onItemMoved(int fromPosition, AudioBookInfo item, int toPosition) {

        }

        @Override
        public void onItemDropped(int oldPosition, AudioBookInfo item, int newPosition) {

        }
    };
    private ShopCallback pageInfo;
    private boolean autoLoad;
    /**
     * True once widgets have arrived or were handed over as already loaded; onStart skips fetching
     * while it is true.
     */
    private boolean loaded;

    /**
     * Top-level instance: loaded starts false, so onStart fetches.
     */
    public AudioWidgetFragment(int colorIndex, ShopCallback pageInfo) {
        this.colorIndex = colorIndex;
        this.pageInfo = pageInfo;
        autoLoad = true;
    }


    /**
     * Nested instance: copies the widgets. adLoaded becomes loaded, so true skips the fetch in
     * onStart and false makes it fetch the top-level link.
     */
    public AudioWidgetFragment(List<AudioBookInfo> widgets, ContentChangeListener dismiss, DialogListener dialog, int colorIndex, boolean adLoaded) {
        items.addAll(widgets);
        this.dismissCallback = dismiss;
        this.dialogListener = dialog;
        this.colorIndex = colorIndex;
        loaded = adLoaded;
    }

    public void refresh() {
        // Before its view exists the fragment has nothing to refresh; onStart loads it.
        if (gridView == null)
            return;
        // Marks the next successful fetch so it resets the back stack and titles.
        needsReload = true;
        invalidateCache();
        // With an empty link the package is requested first, as in onStart.
        if (AppConfig.audioWidgetLink != null && AppConfig.audioWidgetLink.isEmpty()) {
            fetchPackage();
        } else {
            fetchAudioWidgets();
        }
    }

    private void invalidateCache() {
        spiceManager.removeDataFromCache(ObAudioWidgetCoreRequestResult.class, AppConfig.audioWidgetLink);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ensureLoadingDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog listener is told each time the view is created.
        if (dialogListener != null)
            dialogListener.onViewShown();

        // The grid is built once per instance and returned again on later calls, such as when the
        // fragment comes back from the back stack, so it keeps its items.
        if (gridView == null) {
            gridView = new WidgetGridView(getActivity());
            gridView.setListener(gridListener);
            gridView.setRefreshListener(refreshCallback);
            gridView.setColorIndex(colorIndex);
            refreshGridItems();
        }
        return gridView;
    }

    @Override
    protected void setupView() {
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // Runs after the spice manager starts, because the fetch executes through it.
        if (!loaded) {
            if (AppConfig.audioWidgetLink != null && AppConfig.audioWidgetLink.isEmpty()) {
                fetchPackage();
            } else {
                fetchAudioWidgets();
            }
        }
    }

    @Override
    public void onStop() {
        // Closes any open loading dialog before requests are stopped.
        hideLoading();
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void checkAutoLoad() {
        if (ServiceLocator.getInstance().getSession().isActive())
            if (loaded & autoLoad) {

            }
    }

    /**
     * Success chains into fetchAudioWidgets; failure leaves the grid unchanged.
     */
    private void fetchPackage() {
        ObServiceContext.getInstance().startGetAudioWidgetPackage(spiceManager, new RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                fetchAudioWidgets();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }


    private void fetchAudioWidgets() {
        // Does nothing while the link is still empty.
        if (AppConfig.audioWidgetLink != null && AppConfig.audioWidgetLink.isEmpty())
            return;
        // Hides the grid behind the progress bar until success or failure shows it again.
        gridView.showProgress();
        if (!needsReload) {
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(AppConfig.audioWidgetLink);
        spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult result) {
                onAudioWidgetLoaded(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                needsReload = false;
                gridView.hideProgress();
            }

            // loaded is set first, so onStart will not refetch. On a refresh, the back stack and
            // titles are reset and pull-to-refresh is enabled again before the new widgets are
            // shown.
            public void onAudioWidgetLoaded(ObAudioWidgetCoreRequestResult result) {
                loaded = true;
                hideLoading();
                if (needsReload) {
                    needsReload = false;
                    clearBackStack();
                    FragmentTabs.resetTitle();
                    FragmentTabs.clearTitleStack();
                    gridView.startRefresh();
                }
                setItems(result.getResult().getWidgets());
                gridView.hideProgress();
            }
        });
    }

    private void clearBackStack() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // popBackStack is asynchronous, so the entry count does not drop during the loop and one
        // pop is queued per entry: with three entries, three pops are queued.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    /**
     * A null or empty list leaves the grid showing what it had, so a fetch that returns no widgets
     * clears items but not the grid.
     */
    private void refreshGridItems() {
        if (items == null)
            return;
        if (items.isEmpty())
            return;
        gridView.setItems(items);
    }

    private void pushAudioFragment(List<AudioBookInfo> item) {
        AudioWidgetFragment fragment = new AudioWidgetFragment(item, refreshCallback, dialogListener, colorIndex, loaded);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replaces this grid in the container and records the change on the back stack, so Back
        // returns to this grid.
        transaction.replace(ResourceIds.IdRes.widget_fragment_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void openWidget(final String url) {
        // An empty message shows the default loading text.
        showMessage("");
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(url);
        spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult result) {
                onWidgetLoaded(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideLoading();
            }

            public void onWidgetLoaded(ObAudioWidgetCoreRequestResult result) {
                hideLoading();
                // The dialog listener is told before the widget dialog is shown.
                if (dialogListener != null) {
                    dialogListener.onDialogOpening();
                }
                WidgetDialog w = new WidgetDialog(result, url);
                w.show(getFragmentManager(), "");
            }
        });
    }

    public void setLoadingListener(ActionCallback listener) {
        loadingListener = listener;
    }

    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
    }

    /**
     * Nothing is shown when the fragment has no activity.
     */
    private void showMessage(String message) {
        if (getActivity() != null) {
            if (message.isEmpty()) {
                loadingDialog.open(false, getActivity().getString(ResourceIds.StringIds.loading));
            } else {
                loadingDialog.open(false, message);
            }
        }
    }

    private void hideLoading() {
        // The loading listener is notified after the dialog closes.
        loadingDialog.close();
        if (loadingListener != null) {
            loadingListener.onAction();
        }
    }

    /**
     * Refills the existing list rather than replacing it, then pushes it to the grid.
     */
    private void setItems(List<AudioBookInfo> newItems) {
        items.clear();
        items.addAll(newItems);
        refreshGridItems();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent) {
            AnalyticEvent a = (AnalyticEvent) data;
            // Only RELOAD events trigger a refresh; other data is ignored.
            if (a.getType() == AnalyticEvent.RELOAD) {
                refresh();
            }
        }
    }
}
