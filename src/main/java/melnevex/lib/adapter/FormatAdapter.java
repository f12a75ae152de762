package melnevex.lib.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import melnevex.lib.DownloadManager;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.ui.FormatOption;
import melnevex.lib.ui.download.model.IssueItem;

/**
 * Rows of the format picker, one per format. In FORMAT_MODE_ALT (picking what to download) a
 * format whose download is queued says so, since picking it again cancels that download.
 */
public class FormatAdapter extends ArrayAdapter<FormatOption> {

    public static final int FORMAT_MODE_DEFAULT = 0;
    public static final int FORMAT_MODE_ALT = 1;

    private final IssueItem issue;
    private final int mode;

    public FormatAdapter(Activity activity, List<FormatOption> options, IssueItem issue, int mode) {
        super(activity, android.R.layout.simple_list_item_1, options);
        this.issue = issue;
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        FormatOption option = getItem(position);
        String text = option.getFormat().getName();
        if (mode == FORMAT_MODE_ALT && DownloadManager.getInstance().isDownloading(new DownloadItem(issue.getIssueCode(), option.getFormat()))) {
            text += " (downloading)";
        }
        view.setText(text);
        return view;
    }
}
