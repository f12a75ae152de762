/*
 * Fills a horizontally scrolling row with one cell per UserAlsoBoughtInfo: a Glide-loaded cover
 * over a title of at most two lines. setItems records the content type, clears the row and
 * rebuilds it, so each call replaces the earlier cells. A tap on a cell calls the subclass's
 * onItemClicked with that cell's view and its info.
 */
package melnevex.libv3.ui.topseller.book;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.libv3.servicev4.shop.pagedetail.model.UserAlsoBoughtInfo;

/**
 * "Users also bought": a sideways strip of covers with titles. What a tap does is up to the
 * screen, through onItemClicked.
 */
public abstract class UserAlsoBoughtHorizontalView extends HorizontalScrollView {

    private LinearLayout strip;
    private int contentType;

    public UserAlsoBoughtHorizontalView(Activity activity) {
        super(activity);
        strip = new LinearLayout(activity);
        // The cells go into strip because a HorizontalScrollView holds only one direct child.
        addView(strip);
    }

    public abstract void onItemClicked(View view, UserAlsoBoughtInfo info);

    public void setItems(List<UserAlsoBoughtInfo> items, int contentType) {
        this.contentType = contentType;
        strip.removeAllViews();
        // 80 dp sets the width of both cover and title, and the cover is four thirds as tall, e.g.
        // 160 by 213 px at density 2.0 (640 / 3 truncated).
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        for (final UserAlsoBoughtInfo info : items) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            ImageView cover = new ImageView(getContext());
            Glide.with(getContext()).load(info.getImageUrl()).into(cover);
            cell.addView(cover, new LinearLayout.LayoutParams(width, width * 4 / 3));
            TextView title = new TextView(getContext());
            title.setMaxLines(2);
            title.setText(info.getTitle());
            cell.addView(title, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(view, info);
                }
            });
            strip.addView(cell);
        }
    }
}
