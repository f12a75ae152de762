/*
 * Resolves each group position to a title, then to that title's child list through the map. No
 * counts are cached: every call reads the list and map as they stand. Ids are plain positions,
 * hence hasStableIds is false. The base child row casts each item to DrawerItem, so lists holding
 * other item types need their own getChildView.
 */
package melnevex.libv3.ui.base.fragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The quick-settings list: one group per title, with the DrawerItems the map holds under it. The
 * map is read on every call, so refilling it and notifying shows the new entries. Other grouped
 * lists (the download queue) extend it and draw their own rows.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

    protected final LayoutInflater inflater;
    private final List<String> groupTitles;
    /**
     * Keys are group titles; a title with no entry simply has no children.
     */
    private final Map<String, ? extends List<?>> childItems;

    public ExpandableAdapter(Activity activity, List<String> groupTitles, Map<String, ? extends List<?>> childItems) {
        this.inflater = LayoutInflater.from(activity);
        this.groupTitles = groupTitles;
        this.childItems = childItems;
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title missing from the map gives 0 children instead of failing.
        List<?> items = childItems.get(groupTitles.get(groupPosition));
        return items == null ? 0 : items.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No null check here; the list only asks for positions below getChildrenCount, so the list
        // exists.
        return childItems.get(groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, e.g. the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is passed in, inflating only on first use.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(((DrawerItem) getChild(groupPosition, childPosition)).getTitle());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
