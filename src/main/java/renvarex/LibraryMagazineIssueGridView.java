/*
 * A GridView that shows magazine issues through an ArrayAdapter whose cells are
 * MagazineIssueItemView instances. The display flags held here (cover mode, highlight, indicator,
 * layout mode) are read each time a cell is bound, so a setter shows only after the adapter is
 * notified or the cell is rebound. The public methods edit the adapter's list by replacing,
 * adding, inserting, removing or sorting, and the adapter then refreshes the grid. replaceIssues
 * moves its add step onto the main thread, and the scroll position can be saved and restored
 * around list changes.
 */
package renvarex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import melnevex.lib.comparator.IssueComparator;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ui.listener.ItemClickListener;

public class LibraryMagazineIssueGridView extends GridView {
    private int savedPosition;
    private final ImageLoader imageLoader;
    private ArrayAdapter<MagazineIssueInfo> adapter;
    private boolean coverMode = true;
    private boolean indicatorEnabled = false;
    private int indicatorValue = 0;
    private boolean highlight = false;
    private ItemClickListener itemClickListener;
    private OnLongClickListener longClickListener;
    private int layoutMode = 0;

    public LibraryMagazineIssueGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("LYu.instance", "new LibraryMagazineGrideView");
        imageLoader = ImageLoader.getInstance();
        // Resource id 0 is passed because getView builds each cell itself and never inflates from
        // a resource.
        adapter = new ArrayAdapter<MagazineIssueInfo>(context, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Listeners are attached only when a cell is created. The download and long-click
                // listeners a cell holds are the ones set at that moment, so setListeners must run
                // before the grid first lays out cells. The click handler reads itemClickListener
                // at click time and passes the cell as both arguments.
                if (convertView == null) {
                    convertView = new MagazineIssueItemView(getContext());
                    final View v = convertView;
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(v, v);
                            }
                        }
                    });
                    ((MagazineIssueItemView) convertView).setDownloadListener(itemClickListener);
                    ((MagazineIssueItemView) convertView).setOnLongClickListener(longClickListener);
                }
                MagazineIssueItemView v = (MagazineIssueItemView) convertView;
                // Recycled cells are rebound on every call with the current flags, so changes to
                // those fields appear on the next refresh.
                v.bindIssue(getItem(position), imageLoader, coverMode, highlight, indicatorEnabled, indicatorValue, layoutMode);
                return convertView;
            }
        };
        this.setSelected(false);
        this.setAdapter(adapter);
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setIssuesWithMode(List<MagazineIssueInfo> issues, boolean coverMode, int mode) {
        this.layoutMode = mode;
        replaceIssues(issues, coverMode);
    }

    /**
     * Any exception from clearing or posting is swallowed without logging.
     */
    public void replaceIssues(final List<MagazineIssueInfo> issues, boolean coverMode) {
        try {
            this.coverMode = coverMode;
            // The clear runs at once on the calling thread; the add is posted to the UI thread.
            // When called on the UI thread, the add runs at once.
            adapter.clear();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(issues);
                    adapter.notifyDataSetChanged();
                }

            });
        } catch (Exception ignore) {
        }
    }

    /**
     * On the main thread the task runs at once. From any other thread a new Handler on the main
     * looper posts it, so it runs after messages already queued there.
     */
    private void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public void ignoreStrings(List<String> ignoreStringContent) {

    }

    /**
     * Also sets cover mode. notifyDataSetChanged rebinds the visible cells with the new values.
     */
    public void enableIndicatorAt(boolean coverMode, int indicatorValue) {
        this.indicatorEnabled = true;
        this.coverMode = coverMode;
        this.indicatorValue = indicatorValue;
        adapter.notifyDataSetChanged();
    }

    public void disableIndicator() {
        this.indicatorEnabled = false;
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Leaves the find/delete selection: the cells drop their indicator.
     */
    public void exitSelectionMode() {
        disableIndicator();
    }

    /**
     * Unlike enableIndicatorAt, cover mode is left unchanged here.
     */
    public void enableIndicatorWithValue(int indicatorValue) {
        this.indicatorEnabled = true;
        this.indicatorValue = indicatorValue;
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Only the first visible adapter position is kept, not its pixel offset. For example, saving
     * at 12 and restoring calls setSelection(12), which puts item 12 at the top.
     */
    public void saveScrollPosition() {
        savedPosition = this.getFirstVisiblePosition();
    }

    public int firstVisibleIndex() {
        return this.getFirstVisiblePosition();
    }

    public void restoreScrollPosition() {
        this.setSelection(savedPosition);
    }

    /**
     * ArrayAdapter.sort reorders the list with the comparator set to order 0 and notifies the grid
     * itself.
     */
    public void sortAscending() {
        IssueComparator comparator = new IssueComparator();
        comparator.setSortOrder(0);
        adapter.sort(comparator);
    }

    public void sortDescending() {
        IssueComparator comparator = new IssueComparator();
        comparator.setSortOrder(1);
        adapter.sort(comparator);
    }

    public void addIssue(MagazineIssueInfo issue) {
        adapter.add(issue);
    }

    public void insertIssue(int position, MagazineIssueInfo updated) {
        adapter.insert(updated, position);
    }

    /**
     * The updated issue takes the original's slot. original must be in the list, because
     * getPosition returns -1 for an absent item and inserting at -1 throws.
     */
    public void replaceIssue(MagazineIssueInfo original, MagazineIssueInfo updated) {
        int position = adapter.getPosition(original);
        adapter.remove(original);
        adapter.insert(updated, position);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void invalidateData() {
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Removes only the first element equal to issue.
     */
    public void removeIssue(MagazineIssueInfo issue) {
        adapter.remove(issue);
    }

    public void setListeners(ItemClickListener listener, OnLongClickListener longListener) {
        this.itemClickListener = listener;
        this.longClickListener = longListener;
    }

    public void clearIssues() {
        adapter.clear();
    }

    /**
     * This only stores the mode; cells use it the next time they are bound, for example after
     * refresh.
     */
    public void setDisplayMode(int mode) {
        this.layoutMode = mode;
    }
}
