/*
 * Builds a horizontal row in code: a weighted vertical column for title and subtitle, then the
 * badge text after it. bind only sets text and leaves visibility to the show and hide methods, so
 * a reused row keeps whatever visibility was set last until the caller sets it again.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of ProductListDialog: title and subtitle on the left, the badge text on the right. The
 * subtitle and the badge can be hidden.
 */
public class ProductItemView extends LinearLayout {

    private TextView titleText;
    private TextView subtitleText;
    private TextView badgeText;

    public ProductItemView(Context context) {
        super(context);
        // 12 dp converted to pixels on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleText = new TextView(context);
        texts.addView(titleText);
        subtitleText = new TextView(context);
        texts.addView(subtitleText);
        // Width 0 with weight 1 gives the text column all the width the badge leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        badgeText = new TextView(context);
        addView(badgeText);
    }

    public void bind(ProductItem item) {
        titleText.setText(item.getTitle());
        // A null subtitle or badge shows no text but does not change the view's visibility.
        subtitleText.setText(item.getSubtitle());
        badgeText.setText(item.getBadge());
    }

    public void showBadge() {
        badgeText.setVisibility(VISIBLE);
    }

    public void hideBadge() {
        // GONE frees the badge's space, so the text column widens to the row's edge.
        badgeText.setVisibility(GONE);
    }

    public void showSubtitle() {
        subtitleText.setVisibility(VISIBLE);
    }

    public void hideSubtitle() {
        subtitleText.setVisibility(GONE);
    }
}
