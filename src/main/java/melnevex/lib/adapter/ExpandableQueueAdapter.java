package melnevex.lib.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import melnevex.lib.model.DownloadItem;
import melnevex.lib.status.DownloadStatusInfo;
import melnevex.lib.status.DownloadStatusRegistry;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.libv3.ui.base.fragments.ExpandableAdapter;

/**
 * Download queue as an expandable list: one group per title, its children the download items the
 * map holds under that title. The map is read on every call, so refilling it and notifying shows
 * the new queue.
 */
public class ExpandableQueueAdapter extends ExpandableAdapter {

    public ExpandableQueueAdapter(Activity activity, List<String> groupTitles, HashMap<String, List<DownloadItem>> childItems) {
        super(activity, groupTitles, childItems);
    }

    @Override
    public DownloadItem getChild(int groupPosition, int childPosition) {
        return (DownloadItem) super.getChild(groupPosition, childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition) + " (" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        DownloadItem item = getChild(groupPosition, childPosition);
        DownloadState state = item.getTask() == null ? null : item.getTask().getDownloadState();
        String title = item.getIssueCode();
        if (state != null) {
            // magazines and newspapers (types 0 and 2) are named by magazine, the rest by title
            title = state.getMagazineIssueType() == 0 || state.getMagazineIssueType() == 2 ? state.getMagazineName() + " " + state.getName() : state.getTitle();
        }
        if (item.getFormat() != null) {
            title += " (" + item.getFormat().getName() + ")";
        }
        DownloadStatusInfo status = DownloadStatusRegistry.getInstance().getStatus(item);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(title);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(status.getText() + " " + (int) status.getProgress() + "%");
        return convertView;
    }
}
