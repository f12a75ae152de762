/*
 * Shows a sorted list of audio items in a sticky-header list. When a row is tapped, it loads that
 * item's audio widget over the network and opens it in an AudioFragment. In two-pane layouts the
 * detail fragment sits in a side container and is reused for later taps; in single-pane layouts a
 * new one is added as an overlay each time. selectedPosition ties each tap to its asynchronous
 * result, and every request goes through a spice manager that is started in onStart and stopped in
 * onStop. setItems needs onCreateView to have built the adapter first.
 */
package melnevex.libv3.ui.browse.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.lib.config.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.libv3.BrowseSettings;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BrowseListFragment extends Fragment implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

    /**
     * Built in onCreateView. setItems calls it, so calling setItems before the view exists throws
     * a NullPointerException.
     */
    private WidgetListAdapter adapter;
    private String selectedWidgetId = "";
    private LinearLayout footerLayout;
    private LoadingDialog progressDialog;
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Index into items of the row whose widget is loading or shown, or -1 for none. onItemClick
     * ignores a tap on this row. It is cleared on request failure, after a single-pane overlay is
     * added, and by setItems.
     */
    private int selectedPosition = -1;

    private int contentType;
    private int viewType;
    private List<AudioBookInfo> items = new ArrayList<>();
    /**
     * Detail fragment currently shown, or null. removeAudioFragment clears it, and showAudioWidget
     * reuses it in two-pane mode.
     */
    private AudioFragment audioFragment;
    private FragmentManager fragmentManager;
    private BrowseSettings settings;

    private static final int MODE_SINGLE = 0;
    private static final int MODE_MULTI = 1;
    public static final int DEFAULT_MODE = MODE_SINGLE;
    private View rootView;

    public BrowseListFragment() {

    }

    public BrowseListFragment(FragmentActivity activity) {
    }

    /**
     * Sorts the caller's list in place with the default comparator and keeps that same list
     * object, so the caller also sees the new order.
     */
    public BrowseListFragment(List<AudioBookInfo> items, int contentType, int viewType,BrowseSettings settings) {
        Collections.sort(items, AppConfig.ItemComparator.DEFAULT);
        this.items = items;
        this.contentType = contentType;
        this.viewType = viewType;
        this.settings = settings;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with shouldStop in onStop; every request in this class is executed through this
        // manager.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        // Releases images held in the loader's memory cache while the fragment is not visible.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built from the activity, which is already attached when onCreate runs.
        initProgressDialog();
        fragmentManager = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.browse_list_fragment, container, false);
        adapter = new WidgetListAdapter(getActivity(), items, settings, contentType, viewType,false);
        adapter.setItems(items, contentType, viewType);

        StickyListHeadersListView stickyList = (StickyListHeadersListView) rootView.findViewById(ResourceIds.IdRes.ob_list_sticky_list);
        stickyList.setOnItemClickListener(this);
        stickyList.setOnHeaderClickListener(this);
        stickyList.setOnStickyHeaderOffsetChangedListener(this);

        View emptyView = rootView.findViewById(ResourceIds.IdRes.ob_browse_list_empty);
        // The list shows emptyView whenever the adapter has no rows.
        stickyList.setEmptyView(emptyView);
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        stickyList.setAdapter(adapter);
        // Any exception from attaching to the sliding panel is swallowed, so the root view is
        // still returned.
        try {
            FragmentTabs.getSlidingPanel().attachScrollableView(stickyList, null);
        } catch (Exception ex) {

        }

        // The footer is only looked up in single-pane mode, so footerLayout stays null in two-pane
        // mode. Audio content hides it and every other content type shows it.
        if (!AppConfig.isTwoPane) {
            footerLayout = (LinearLayout) rootView.findViewById(ResourceIds.IdRes.browse_list_footer);
            if (contentType == ContentType.AUDIO.getIntValue()) {
                footerLayout.setVisibility(View.GONE);
            } else {
                footerLayout.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }



    /**
     * Opens a modal loading dialog, then requests the widget behind the item's link URL. Success
     * closes the dialog and hands the result to showAudioWidget. Failure closes it and clears
     * selectedPosition so the same row can be tapped again.
     */
    private void loadAudioWidget(AudioBookInfo item) {
        progressDialog.open(false, getActivity().getString(ResourceIds.StringIds.loading));
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(item.getLinkUrl(), 0, 100);
        spiceManager.execute( request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult result) {
                onAudioWidgetLoaded(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                progressDialog.close();
                selectedPosition = -1;
            }

            public void onAudioWidgetLoaded(ObAudioWidgetCoreRequestResult result) {
                progressDialog.close();
                showAudioWidget(result);
            }
        });
    }


    /**
     * Records widgetId, which showAudioWidget later passes to AudioFragment, then requests that
     * widget; success only closes the progress dialog.
     */
    private void loadWidgetById(String widgetId) {
        this.selectedWidgetId = widgetId;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);
        // The cache key ends with the id, so each widget id is cached under its own key.
        spiceManager.execute(request, "key_v3_melnevex_get_by_widget" + widgetId, AppConfig.CacheMode.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                onWidgetLoaded(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void onWidgetLoaded(WidgetRequestResult result) {
                progressDialog.close();
            }
        });
    }

    private void loadMagazine(WidgetRequestResult result) {
        String linkUrl = result.getResult().getLinkUrl();
        // The id is everything after the first "?id=". For "page?id=42", index is 4, so the
        // substring starts at 4 + 4 = 8 and yields "42". Without "?id=", indexOf gives -1 and the
        // substring starts at index 3.
        int index = linkUrl.indexOf("?id=");
        String id = linkUrl.substring(index + "?id=".length(), linkUrl.length());
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineInfo(id);
        // Cached per magazine id, like the widget request.
        spiceManager.execute(request, "key_v3_melnevex_page_detial" + id, AppConfig.CacheMode.DEFAULT, new RequestListener<MagazineRequestResult>() {
            @Override
            public void onRequestSuccess(MagazineRequestResult result) {
                onMagazineLoaded(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void onMagazineLoaded(MagazineRequestResult result) {
            }
        });
    }


    /**
     * Reads this.items at selectedPosition, which onItemClick sets right after starting the
     * request, so the row is known when the result arrives. The local items holds the loaded
     * widgets and shadows the field.
     */
    private void showAudioWidget(ObAudioWidgetCoreRequestResult result) {

                List<AudioBookInfo> items = result.getResult().getWidgets();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Two-pane: the first result creates the fragment in the side container. Later
                // results reset the existing fragment and swap in the new widgets without a
                // transaction.
                if (AppConfig.isTwoPane) {
                    if (audioFragment == null) {
                        audioFragment = new AudioFragment(items, this.items.get(selectedPosition), selectedWidgetId, this.contentType, this.viewType, false,settings, selectedPosition);
                        transaction.replace(ResourceIds.IdRes.audio_fragment_container, audioFragment);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.commit();
                    }else{
                        audioFragment.resetView();
                        audioFragment.setItems(items);
                    }
                } else {
                    // Single-pane: a new fragment is added over the list each time without a
                    // back-stack entry. selectedPosition is cleared so tapping the same row again
                    // opens it again.
                    audioFragment = new AudioFragment(items, this.items.get(selectedPosition), selectedWidgetId, this.contentType, this.viewType, false,settings, selectedPosition);
                    transaction.add(ResourceIds.IdRes.audio_fragment_overlay, audioFragment);
                    selectedPosition = -1;
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A tap on the row already selected starts no second request. The request starts before
        // selectedPosition changes, but its listener runs later, after the new value is in place.
        if (selectedPosition != i) {
            loadAudioWidget(items.get(i));
            selectedPosition = i;
        }
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView stickyListHeadersListView, View view, int i, long l, boolean b) {

    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView stickyListHeadersListView, View view, int i) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("browselist","2");
    }

    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }
    }

    /**
     * Sorts the new list in place, drops the selection because old positions no longer match, and
     * pushes the list to the adapter; requires onCreateView to have run.
     */
    public void setItems(List<AudioBookInfo> items, int contentType, int viewType) {
        Collections.sort(items, AppConfig.ItemComparator.DEFAULT);
        this.items = items;
        this.contentType = contentType;
        this.viewType = viewType;
        selectedPosition = -1;
        adapter.setItems(this.items, this.contentType, this.viewType);
    }

    /**
     * Removes the detail fragment if one is shown and returns whether it did. With none shown,
     * nothing is committed and false is returned.
     */
    public boolean removeAudioFragment() {
        boolean result = false;
        if (audioFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(audioFragment);
            transaction.commit();
            audioFragment = null;
            result = true;
        }
        return result;
    }

    static class ViewHolder {
        public TextView title;
    }

    /**
     * Does nothing when no detail fragment is shown.
     */
    public void refreshAudioFragment() {
        if (audioFragment != null) {
            audioFragment.resetView();
        }
    }
}
