/*
 * Shows one promotion as a card with its image, loaded through Glide, and a countdown to the
 * promotion's expiry date. bind stores the item, computes whole-day totals with computeRemaining,
 * and starts a Runnable that calls updateCountdown once per second through the view's message
 * queue. updateCountdown shows a day count when at least one whole day remains, and otherwise an
 * hours:minutes:seconds text built from parseTimeMillis and the current clock.
 */
package melnevex.libv3.ui.misc;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import melnevex.lib.config.AppConfig;
import com.bumptech.glide.Glide;
import com.etsy.android.grid.util.DynamicHeightImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.ui.base.BaseItemView;

public class PromotionItemView extends BaseItemView<GetPromotionInfo> {

    private ViewHolder holder;

    private DynamicHeightImageView image;

    private View root;

    private TextView countdownText;

    private GetPromotionInfo promotion;

    /**
     * Totals until expiry as filled by computeRemaining: index 0 days, 1 hours, 2 minutes, 3
     * seconds, each a full total rather than a remainder; only index 0 is read.
     */
    private long[] remainingTimes = new long[4];

    /**
     * Re-posts itself after each run, so once started it keeps ticking every 1000 ms until removed
     * with removeCallbacks.
     */
    private Runnable ticker = new Runnable() {
        public void run() {
            updateCountdown();
            PromotionItemView.this.postDelayed(this, 1000);
        }
    };

    public PromotionItemView(Context context) {
        super(context);

        if(holder == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            root = li.inflate(ResourceIds.LayoutIds.promotionItem, this, true);
            holder = new ViewHolder();
            initViews();
            root.setTag(holder);
        } else {
            holder = (ViewHolder) root.getTag();
        }
    }

    /**
     * Called from the constructor after root is inflated and holder created, since both are
     * dereferenced here.
     */
    @Override protected void initViews() {
        holder.imageView = (ImageView) root.findViewById(ResourceIds.IdRes.promotionImage);
        holder.textView = (TextView) root.findViewById(ResourceIds.IdRes.promotionCountdown);
        holder.cardView = (CardView) root.findViewById(ResourceIds.IdRes.promotionCard);
    }

    private void updateCountdown() {
        if(AppConfig.isTablet) {
            holder.textView.setTextSize(14.0f);
        } else {
            holder.textView.setTextSize(12.0f);
        }

        // A positive day total shows only the days; zero or less falls through to the clock form.
        if(remainingTimes[0] > 0) {
            String expiredTime =   getContext().getString(ResourceIds.StringIds.countdownPrefix) +
                    " " + remainingTimes[0] + " " + getContext().getString(ResourceIds.StringIds.countdownDaysSuffix);
            holder.textView.setText( expiredTime );
        } else {
            long end = parseTimeMillis(promotion.getExpiredDate());
            // A missing or unparsable date (parsed as 0) or a negative day total clears the text.
            if(end == 0 || remainingTimes[0] < 0) {
                holder.textView.setText("");
                return;
            }
            long now = System.currentTimeMillis();

            // Absolute difference, so the fields below are never negative.
            long diff = Math.abs(end - now);

            // Each field is taken modulo its unit: diff 3,725,000 ms gives s 5, min 2, hour 1,
            // shown unpadded as 1:2:5.
            int s = (int) (diff / 1000) % 60;
            int min = (int) (diff / (1000 * 60) % 60);
            int hour = (int) (diff / (1000 * 60 * 60) % 24);

            String expiredTime = getContext().getString(ResourceIds.StringIds.countdownPrefix) + " " + hour + ":" + min + ":" + s + " ";
            holder.textView.setText(expiredTime);
        }
    }

    public static float pxToDp(float value, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so at 320 dpi a value of 100 gives 50.
        float dp = value / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    @Override public void bind(GetPromotionInfo item) {
        promotion = item;
        // Drops the ticker from a previous bind so a reused view runs only one countdown loop.
        removeCallbacks(ticker);
        remainingTimes = computeRemaining(this.promotion.getExpiredDate());
        // Clears the old bitmap so the previous promotion's image is not shown while Glide loads
        // the new one.
        holder.imageView.setImageBitmap(null);
        Glide.with(getContext()).load(item.getImageUrl()).into(holder.imageView);
        // Draws the countdown at once; the ticker refreshes it after one second.
        updateCountdown();
        postDelayed(ticker, 1000);
    }

    private long parseTimeMillis(String endTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        // Returns 0 for null or unparsable input, which updateCountdown treats as no date.
        if(endTime == null) return 0;
        Date endDate = null;
        try {
            endDate = format.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(endDate == null) return 0;

        return endDate.getTime();
    }

    private long[] computeRemaining(String endTime) {
        long[] remainder = new long[4];

        // A null end time yields all zeros.
        if(endTime == null) return remainder;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        Date currentDate = new Date();
        // Formatting and reparsing the current time with the same pattern drops its milliseconds,
        // so both dates compare at one-second precision.
        String current = format.format(currentDate);
        Date startDate = null, endDate = null;

        format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            startDate = format.parse(current);
            endDate = format.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = 0;

        if(endDate != null) {
            diff = endDate.getTime() - startDate.getTime();
        }

        // Each value is a truncated total of diff: 90,000,000 ms gives 1 day, 25 hours, 1500
        // minutes and 90000 seconds.
        long diffSeconds = diff / 1000;
        long diffMinutes = diff / (60 * 1000);
        long diffHours = diff / (60 * 60 * 1000);
        long diffDays = diff / (24 * 60 * 60 * 1000);

        remainder[0] = diffDays;
        remainder[1] = diffHours;
        remainder[2] = diffMinutes;
        remainder[3] = diffSeconds;

        return remainder;
    }

    static class ViewHolder {
        ImageView   imageView;
        TextView    textView;
        CardView    cardView;
    }
}
