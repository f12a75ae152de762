/*
 * Adapter for a sticky-header list: each row shows an audiobook's name in the platform's one-line
 * item layout, and each header shows the letter that getHeaderId computes. Rows with the same
 * header id fall under one header when they are adjacent. setItems runs from the constructor as
 * well, so the settings hear onLoadFinished on the first fill too.
 */
package melnevex.libv3.ui.browse.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.libv3.BrowseSettings;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The sorted audio browse list: one row per entry, under a sticky header of the entry's first
 * letter.
 */
public class WidgetListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final LayoutInflater inflater;
    private List<AudioBookInfo> items = new ArrayList<>();
    private BrowseSettings settings;
    private int contentType;
    private int viewType;

    public WidgetListAdapter(Activity activity, List<AudioBookInfo> items, BrowseSettings settings, int contentType, int viewType, boolean twoPane) {
        this.inflater = LayoutInflater.from(activity);
        // Assigned before setItems so that the first fill also reports to the settings.
        this.settings = settings;
        setItems(items, contentType, viewType);
    }

    public void setItems(List<AudioBookInfo> items, int contentType, int viewType) {
        // Null becomes an empty list, so getCount returns 0.
        this.items = items == null ? new ArrayList<AudioBookInfo>() : items;
        this.contentType = contentType;
        this.viewType = viewType;
        // Refreshes the attached list first, then reports the load as finished.
        notifyDataSetChanged();
        if (settings != null) {
            settings.onLoadFinished();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AudioBookInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent but not attached to it; the list attaches the view
            // itself.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf((char) getHeaderId(position)));
        return convertView;
    }

    /**
     * The upper-case first letter of the name, or '#' for an empty name.
     */
    @Override
    public long getHeaderId(int position) {
        String name = getItem(position).getName();
        // A null or empty name gives '#'; otherwise the first character in upper case, for example
        // 'b' becomes 'B'.
        return name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
    }
}
