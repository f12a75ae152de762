/*
 * A vertical LinearLayout, not a list adapter: setItems drops all old rows and builds one
 * horizontal row per issue, with a cover loaded through Glide and the issue name beside it. Each
 * row's click passes its issue and list position to the listener that is set at the moment of the
 * tap, so setListener may be called before or after setItems.
 */
package melnevex.libv3.ui.topseller;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.libv3.AudioDetailCallback;
import melnevex.libv3.service.shop.BookInfo;

/**
 * The issues bundled with a detail page's item, one row each with cover and issue name; a tap
 * shows that issue through the listener's onBookSelected.
 */
public class BundledIssuesAdapter extends LinearLayout {

    private AudioDetailCallback listener;
    private int contentType;

    public BundledIssuesAdapter(Activity activity, int contentType) {
        super(activity);
        this.contentType = contentType;
        setOrientation(VERTICAL);
    }

    public void setListener(AudioDetailCallback listener) {
        this.listener = listener;
    }

    public void setItems(List<BookInfo> issues) {
        removeAllViews();
        // 64dp in pixels gives the cover width; the height is a third more, e.g. 128 by 170 px at
        // density 2.0, since 128 * 4 / 3 truncates 170.67 to 170.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        for (int i = 0; i < issues.size(); i++) {
            final BookInfo issue = issues.get(i);
            // Final copies give each click listener its own issue and index, not the values from
            // the last pass of the loop.
            final int position = i;
            LinearLayout row = new LinearLayout(getContext());
            ImageView cover = new ImageView(getContext());
            Glide.with(getContext()).load(issue.getCoverUrl()).into(cover);
            row.addView(cover, new LayoutParams(size, size * 4 / 3));
            TextView name = new TextView(getContext());
            name.setText(issue.getIssueName());
            row.addView(name);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows tapped before a listener is set do nothing.
                    if (listener != null) {
                        listener.onBookSelected(issue, position);
                    }
                }
            });
            addView(row);
        }
    }
}
