/*
 * Builds a vertical stack in code with no layout file: a small, read-only bar of five stars, then
 * three text lines that bind fills from one review. Each bind call overwrites all four views, so
 * the same view can be bound again to another review.
 */
package melnevex.libv3.ui.review;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import melnevex.libv3.service.shop.ItemReviewRequestResult;

/**
 * One review on a detail page: its stars, its title, its text and who wrote it.
 */
public class ReviewItemView extends LinearLayout {

    private RatingBar ratingBar;
    private TextView titleText;
    private TextView bodyText;
    private TextView userText;

    public ReviewItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 8dp to pixels for the screen density, e.g. 16 px at density 2.0, and applies it
        // on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setNumStars(5);
        // Indicator mode makes the stars display only, so a tap cannot change the shown rating.
        ratingBar.setIsIndicator(true);
        addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleText = new TextView(context);
        addView(titleText);
        bodyText = new TextView(context);
        addView(bodyText);
        userText = new TextView(context);
        addView(userText);
    }

    public void bind(ItemReviewRequestResult.ReviewInfo review) {
        ratingBar.setRating(review.getRating());
        titleText.setText(review.getTitle());
        bodyText.setText(review.getBody());
        userText.setText(review.getUserId());
    }
}
