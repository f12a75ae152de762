/*
 * Lists the audiobooks of one widget in pages of 25 and opens a tapped one through
 * ShopLinkHandler. onStart starts the spice manager and asks for the first page when the list is
 * empty, and onScroll asks for the next page, starting at the current item count, once the last
 * row shows. loadPage lets one request out at a time and stops after a short or missing page. A
 * sequence number lets refresh drop answers of requests it has replaced. The items list is the
 * model: showItems copies the names into the adapter, and getView reads each author from items at
 * the same position.
 */
package melnevex.libv3.ui.audio.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.utilities.SamplePlayer;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * Audio tab page: the audiobooks of one audio widget (by default the shop's audio widget), a page
 * at a time; scrolling to the end loads the next page. A tap opens the audiobook's detail.
 * Leaving the tab stops a playing sample.
 */
public class AudioListFragment extends Fragment {

    /**
     * A page shorter than this marks the end of the list: pages of 25, 25 and then 12 items stop
     * any further loading after the third page.
     */
    private static final int PAGE_SIZE = 25;

    /**
     * Started in onStart and stopped in onStop; loadPage does nothing while it is not started.
     */
    private SpiceRequestManager spiceManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);
    private int contentType;
    private ShopCallback host;
    private List<AudioBookInfo> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ProgressBar progressBar;
    /**
     * True while a page request is out. It blocks a second request, and it brings the spinner back
     * when the view is rebuilt.
     */
    private boolean loading;
    private boolean lastPageLoaded;
    /**
     * Raised by each request; an answer whose number differs from the current value is ignored.
     */
    private int requestSeq;
    /**
     * Widget title from the latest page answer, passed to ShopLinkHandler along with the tapped
     * item.
     */
    private String title = "";

    public AudioListFragment() {
    }

    public AudioListFragment(int contentType, ShopCallback host) {
        this.contentType = contentType;
        this.host = host;
    }

    /**
     * The widget whose audiobooks are listed.
     */
    protected String getWidgetId() {
        // Subclasses return a fixed widget id; a null or empty id leaves the list unloaded,
        // because loadPage returns early.
        return AppConfig.audioWidgetId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        ListView listView = new ListView(getActivity());
        // The adapter holds names only, in the same order as items, so a row's position also
        // indexes items for its author and for the tap.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((android.widget.TextView) view.findViewById(android.R.id.text2)).setText(items.get(position).getAuthorName());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any playing sample is stopped before the detail opens.
                pauseAudio();
                new ShopLinkHandler(getActivity(), spiceManager).openItem(items.get(position), title);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for when the last row comes into view.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // The offset is the number of items already held. Scroll callbacks repeat
                    // often, and the guards in loadPage keep them from sending duplicate requests.
                    loadPage(items.size());
                }
            }
        });
        root.addView(listView);
        progressBar = new ProgressBar(getActivity());
        // Brings the spinner back when the view is rebuilt while a request is still out.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // Fills the new adapter from the items, which are kept across view rebuilds.
        showItems();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        if (items.isEmpty()) {
            // Only an empty list loads; items outlive stop and start, so coming back to the tab
            // does not reload them.
            loadPage(0);
        }
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Loads the list again from its first page.
     */
    public void refresh() {
        // Clearing the loading flag lets a new request go out even while an older one is pending;
        // the sequence check then drops the older answer.
        items.clear();
        lastPageLoaded = false;
        loading = false;
        showItems();
        loadPage(0);
    }

    private void loadPage(final int start) {
        String widgetId = getWidgetId();
        // Nothing is sent when the widget id is null or empty, a request is already out, the last
        // page is loaded or the manager is stopped.
        if (loading || lastPageLoaded || widgetId == null || widgetId.isEmpty() || !spiceManager.isStarted()) {
            return;
        }
        loading = true;
        // Captured so that both callbacks can tell whether refresh has started another request
        // since this one.
        final int seq = ++requestSeq;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        spiceManager.execute(ObServiceContext.getInstance().requestAudioWidget(widgetId, start, PAGE_SIZE), new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                dismissProgress();
            }

            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult result) {
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                dismissProgress();
                List<AudioBookInfo> page = null;
                if (result != null && result.getResult() != null) {
                    title = result.getResult().getTitle();
                    // Items come from the audiobook list, or from the widget list when that is
                    // null.
                    page = result.getResult().getAudioBooks() != null ? result.getResult().getAudioBooks() : result.getResult().getWidgets();
                }
                // A null or short page ends paging. A failure does not, so the next scroll to the
                // end tries again.
                if (page == null || page.size() < PAGE_SIZE) {
                    lastPageLoaded = true;
                }
                if (page != null) {
                    // The first page replaces whatever is held; later pages append to it.
                    if (start == 0) {
                        items.clear();
                    }
                    items.addAll(page);
                }
                showItems();
            }
        });
    }

    private void showItems() {
        // Called from refresh or an answer before the view exists; the items are then shown when
        // onCreateView runs.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (AudioBookInfo item : items) {
            adapter.add(item.getName());
        }
        adapter.notifyDataSetChanged();
    }

    public void dismissProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stops a sample that is playing.
     */
    public void pauseAudio() {
        SamplePlayer.getInstance().stop();
    }

    public void onTabHidden() {
        pauseAudio();
    }

    /**
     * Closes a detail page opened inside this page; false when there was none.
     */
    public boolean removeDetailFragment() {
        // Returns false before the fragment is attached or when the child back stack is empty.
        if (isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0) {
            return getChildFragmentManager().popBackStackImmediate();
        }
        return false;
    }

    public int getContentType() {
        return contentType;
    }

}
