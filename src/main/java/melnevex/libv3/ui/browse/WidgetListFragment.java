/*
 * Builds, in code, a vertical layout of two sub-tab buttons above a ListView of widgets.
 * subTabIndex is the sub-tab state: the button of the current sub-tab is disabled and the other
 * enabled. Selecting a sub-tab first tells the listener that the old one was deselected, then
 * signals onLoadStarted, then reports the new selection. setWidgets and resetWidgets refresh the
 * list and signal onLoadFinished. Row taps and follow taps report contentType, subTabIndex and
 * position as they stand at the moment of the tap.
 */
package melnevex.libv3.ui.browse;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.BrowseSettings;
import melnevex.libv3.R;
import melnevex.libv3.callback.WidgetSubTabChangeListener;
import melnevex.libv3.service.shop.WidgetInfo;

/**
 * The browse list of one content type, shown as the content of a tag host: two sub-tabs (authors
 * and publishers for books, titles and publishers for magazines) above the list of their widgets,
 * each with a follow button. Choosing a sub-tab or a widget is reported to the
 * WidgetSubTabChangeListener, follow taps to the BrowseSettings.
 */
public class WidgetListFragment extends LinearLayout {

    private BrowseSettings settings;
    private WidgetSubTabChangeListener subTabListener;
    private int contentType;
    private int subTabIndex;
    private boolean showImages;
    /**
     * The adapter reads this field on every call; setWidgets replaces it with a copy, so later
     * changes to the caller's list stay unseen until the next setWidgets.
     */
    private List<WidgetInfo> widgets = new ArrayList<>();
    private Button firstTab;
    private Button secondTab;
    private ListView listView;
    /**
     * Created by the field initializer, so it already exists when the constructor hands it to
     * listView.
     */
    private WidgetAdapter adapter = new WidgetAdapter();

    public WidgetListFragment(Activity activity, BrowseSettings settings, int contentType, int subTabIndex) {
        super(activity);
        this.settings = settings;
        // Assigned before setContentType, which reads it to enable the buttons; contentType is
        // assigned inside setContentType.
        this.subTabIndex = subTabIndex;
        setOrientation(VERTICAL);

        LinearLayout tabs = new LinearLayout(activity);
        firstTab = new Button(activity);
        secondTab = new Button(activity);
        // Zero width with weight 1 splits the row evenly between the two buttons.
        tabs.addView(firstTab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(secondTab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(tabs);
        firstTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSubTab(0);
            }
        });
        secondTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSubTab(1);
            }
        });

        listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (subTabListener != null) {
                    // Reads contentType and subTabIndex at tap time, so after a sub-tab switch
                    // taps report the new index; position indexes the same list the adapter shows.
                    subTabListener.onWidgetSelected(widgets.get(position), WidgetListFragment.this.contentType, WidgetListFragment.this.subTabIndex, position);
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Runs last, once both buttons exist.
        setContentType(contentType);
    }

    /**
     * Book lists offer authors and publishers; every other type titles and publishers.
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
        // A BOOK type labels the buttons "Authors" and "Publishers"; any other type labels them
        // "Titles" and "Publishers".
        firstTab.setText(contentType == ContentType.BOOK.getIntValue() ? "Authors" : "Titles");
        secondTab.setText("Publishers");
        // With subTabIndex 0 the first button is disabled and the second enabled; an index other
        // than 0 or 1 leaves both enabled.
        firstTab.setEnabled(subTabIndex != 0);
        secondTab.setEnabled(subTabIndex != 1);
    }

    public void setOnSubTabChangeListener(WidgetSubTabChangeListener listener) {
        this.subTabListener = listener;
    }

    /**
     * showImages shows each widget's image beside its title, for lists of titles.
     */
    public void setWidgets(List<WidgetInfo> widgets, boolean showImages) {
        this.showImages = showImages;
        // widgets must not be null, since it is copied here.
        this.widgets = new ArrayList<>(widgets);
        // Makes the ListView query getCount and getView again for the new list.
        adapter.notifyDataSetChanged();
        if (settings != null) {
            settings.onLoadFinished();
        }
    }

    /**
     * Shows a freshly loaded list from its top.
     */
    public void resetWidgets(List<WidgetInfo> widgets) {
        // Keeps the showImages choice from the previous setWidgets, then scrolls to the first row
        // once the data has changed.
        setWidgets(widgets, showImages);
        listView.setSelection(0);
    }

    private void selectSubTab(int index) {
        if (subTabListener != null) {
            // The listener is told which index is being left before the field changes.
            subTabListener.onSubTabdeselected(subTabIndex, contentType);
        }
        subTabIndex = index;
        // A disabled button takes no clicks, so tapping the current sub-tab never reaches here.
        firstTab.setEnabled(index != 0);
        secondTab.setEnabled(index != 1);
        if (settings != null) {
            // The buttons already show the new sub-tab when loading is signalled.
            settings.onLoadStarted();
        }
        if (subTabListener != null) {
            subTabListener.onSubTabSelected(index, contentType);
        }
    }

    /**
     * Reads the outer widgets and showImages on every call, so a notifyDataSetChanged is enough to
     * show a new list.
     */
    private class WidgetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return widgets.size();
        }

        @Override
        public Object getItem(int position) {
            return widgets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A reused row is assumed to be one built below, with image, title and follow button
            // at children 0, 1 and 2.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                // Blocking child focus, together with the button being non-focusable, keeps the
                // ListView's item click working for taps on the row.
                row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                // A 48 dp square for the image.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
                ImageView image = new ImageView(getContext());
                row.addView(image, new LayoutParams(size, size));
                TextView title = new TextView(getContext());
                row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                Button follow = new Button(getContext());
                follow.setFocusable(false);
                row.addView(follow);
            }
            final WidgetInfo widget = widgets.get(position);
            ImageView image = (ImageView) row.getChildAt(0);
            // Set on every bind because rows are reused; GONE also frees the image's space.
            image.setVisibility(showImages ? VISIBLE : GONE);
            if (showImages) {
                Glide.with(getContext()).load(widget.getImageUrl()).into(image);
            }
            ((TextView) row.getChildAt(1)).setText(widget.getTitle());
            Button follow = (Button) row.getChildAt(2);
            // Label chosen from the widget's follow state at each bind.
            follow.setText(widget.getIsFollow() ? R.string.text_followed : R.string.text_follow);
            // A fresh listener per bind captures this row's widget and position, so a reused row
            // never acts on its former widget.
            follow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without settings, follow taps do nothing.
                    if (settings == null) {
                        return;
                    }
                    // The follow state is read at click time, together with the current
                    // contentType and subTabIndex.
                    if (widget.getIsFollow()) {
                        settings.onUnfollowClicked(contentType, subTabIndex, widget, position);
                    } else {
                        settings.onFollowClicked(contentType, subTabIndex, widget, position);
                    }
                }
            });
            return row;
        }
    }
}
