/*
 * Shows bookmarks in a list, each row built in code inside the inflated layout: a title that takes
 * the spare width, the bookmark time formatted by DurationFormatter, and a cross that reports a
 * delete through the listener. Rows are recycled through a holder kept as the row's tag, and
 * setBookmarks swaps the whole content at once.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import melnevex.lib.v3.audio.model.ObAudioBookmark;

/**
 * Rows of the bookmark list: chapter title and time, with a delete button.
 */
public class BookmarkAdapter extends ArrayAdapter<ObAudioBookmark> {

    public interface OnItemActionListener {
        void onItemClick(int position);

        void onDeleteClick(int position);
    }

    /**
     * Layout resource whose root must be a LinearLayout, because getView casts the inflated view
     * to one.
     */
    private final int layout;
    private final DurationFormatter formatter = new DurationFormatter();
    private OnItemActionListener listener;

    public BookmarkAdapter(Context context, int layout, List<ObAudioBookmark> bookmarks) {
        super(context, layout, bookmarks);
        this.layout = layout;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setBookmarks(List<ObAudioBookmark> bookmarks) {
        clear();
        addAll(bookmarks);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowViews views;
        if (convertView == null) {
            // The children are added in code, so the layout only supplies the row container and
            // its own attributes.
            LinearLayout row = (LinearLayout) LayoutInflater.from(getContext()).inflate(layout, parent, false);
            row.setOrientation(LinearLayout.HORIZONTAL);
            views = new RowViews();
            views.title = new TextView(getContext());
            row.addView(views.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            views.time = new TextView(getContext());
            row.addView(views.time);
            views.delete = new TextView(getContext());
            views.delete.setText("\u2715");
            views.delete.setPadding(24, 0, 24, 0);
            row.addView(views.delete);
            // The holder is stored as the tag so a recycled row skips the inflation and the view
            // creation.
            row.setTag(views);
            convertView = row;
        } else {
            views = (RowViews) convertView.getTag();
        }
        ObAudioBookmark bookmark = getItem(position);
        String title = bookmark.getTitle();
        // A null or empty title falls back to the chapter number, e.g. chapter 3 shows "Chapter
        // 3".
        views.title.setText(title != null && !title.isEmpty() ? title : "Chapter " + bookmark.getChapter());
        views.time.setText(formatter.format(bookmark.getTime()));
        // The listener is set again on every bind because a recycled row now stands for a
        // different position; it reads the listener field only when clicked, so a listener set
        // later still applies.
        views.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });
        return convertView;
    }

    private static class RowViews {
        TextView title;
        TextView time;
        TextView delete;
    }
}
