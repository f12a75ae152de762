/*
 * A looping banner carousel that shows legacy shop WidgetInfo entries and passes taps to a
 * FragmentShopActionHandler's openWidget. The adapter reports 1000 virtual positions for each
 * entry and reduces every position modulo the entry count, so swiping seems endless. A Handler
 * tick every five seconds moves the gallery one step unless a touch or a fresh attach has set
 * autoScrolling. Indicator dots are built once and follow the selected entry.
 */
package melnevex.libv3.ui.feature;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.item.LegacyBannerItemView;

public class LegacyBannerView extends LinearLayout {
    /**
     * Sent with openWidget as the second argument for banner taps.
     */
    public static final String ANALYTICS_KEY = "BANNER_FLURRY";
    /**
     * Virtual positions per entry. Example: 5 widgets give 5000 positions, and position 2503 maps
     * to widget 3.
     */
    private int loopMultiplier = 1000;
    private List<ImageView> indicators = new ArrayList<>();
    private int selectedIndex = 0;
    private LinearLayout indicatorContainer;
    private List<WidgetInfo> items = new ArrayList<>();
    private Gallery gallery;
    private ArrayAdapter<WidgetInfo> adapter;
    private FragmentShopActionHandler itemClickListener;
    private SwipeRefreshHelper touchListener;
    private Handler handler;
    /**
     * A touch or attach sets it to true, and the tick clears it. This lets the user's swipe, or
     * the first tick after attach, happen without an automatic step.
     */
    private boolean autoScrolling;
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last virtual position back to 0. Otherwise it sends a right-arrow key
            // so the Gallery animates one step forward.
            if (!autoScrolling) {
                if (gallery.getSelectedItemPosition() == gallery.getCount() - 1)
                    gallery.setSelection(0);
                else
                    gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
            autoScrolling = false;
            // Reschedules on every run, including skipped ones. Only removeCallbacks ends the
            // cycle.
            handler.postDelayed(autoScrollTask, 5000);
        }
    };

    public LegacyBannerView(Context context) {
        super(context);
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        LinearLayout bannerView = (LinearLayout) li.inflate(ResourceIds.LayoutIds.BANNER_LAYOUT, this, true);
        handler = new Handler();
        indicatorContainer = (LinearLayout) bannerView.findViewById(ResourceIds.IdRes.BANNER_INDICATOR_CONTAINER);
        gallery = (Gallery) bannerView.findViewById(ResourceIds.IdRes.BANNER_GALLERY);
        // Reads from the items field through modulo mapping. With an empty list it reports 0
        // positions.
        adapter = new ArrayAdapter<WidgetInfo>(context, 0) {
            @Override
            public WidgetInfo getItem(int position) {
                return getWidgetAt(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast is valid only because getView creates LegacyBannerItemView rows and
                // nothing else.
                LegacyBannerItemView itemView = convertView == null ? new LegacyBannerItemView(getContext()) : (LegacyBannerItemView) convertView;
                itemView.bind(getWidgetAt(position));
                return itemView;
            }

            @Override
            public int getCount() {
                return items.size() * loopMultiplier;
            }

            public WidgetInfo getWidgetAt(int position) {
                return items.get(position % items.size());
            }
        };
        gallery.setSpacing(1);
        gallery.setAdapter(adapter);
        // Starts at position 500 so backward swipes have room. Example: with 4 widgets that is
        // widget 500 % 4 = 0.
        gallery.setSelection(loopMultiplier / 2);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reduces the virtual position to the widget index before updating the dots.
                selectIndicator(position % items.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // adapter.getItem maps the virtual index back to the actual WidgetInfo.
                itemClickListener.openWidget(adapter.getItem(i), ANALYTICS_KEY);
            }
        });
        gallery.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                // Pull-to-refresh is disabled for the whole gesture and enabled again at UP or
                // CANCEL, so horizontal drags on the banner do not start a refresh.
                if (touchListener != null)
                    touchListener.getSwipeRefreshLayout().setEnabled(false);

                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    // re-enable ptr
                    if (touchListener != null)
                        touchListener.getSwipeRefreshLayout().setEnabled(true);
                }
                if (v.getId() == ResourceIds.IdRes.BANNER_GALLERY)
                    autoScrolling = true;
                // Returning false leaves the event to the Gallery's own handling.
                return false;
            }
        });
    }

    public void setItemClickListener(FragmentShopActionHandler itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTouchListener(SwipeRefreshHelper touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    protected void onAttachedToWindow() {
        // Set before posting, so the immediate first run only resets the flag. Real advancing
        // starts after the first 5000 ms delay.
        autoScrolling = true;
        handler.post(autoScrollTask);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the callback stops the loop while the view is off screen.
        handler.removeCallbacks(autoScrollTask);
    }

    public void setItems(List<WidgetInfo> widgets) {
        // Keeps the caller's list object itself, without a copy. Any later change the caller makes
        // to it is seen by the adapter.
        items = widgets;
        adapter.notifyDataSetChanged();
        // Dots are built only while none exist. A later list with a different size keeps the dots
        // from the first build.
        if (indicators != null && indicators.size() <= 0)
            buildIndicators();
    }

    /**
     * Adds one padded, non-clickable dot image per widget, then brings the dot row in front of the
     * gallery.
     */
    private void buildIndicators() {
        indicatorContainer.removeAllViews();
        indicators.clear();
        int nItems = items.size();
        for (int i = 0; i < nItems; i++) {
            ImageView imageView = new ImageView(getContext());
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(param);
            int padding = (int) (getResources().getDimension(ResourceIds.DimenIds.BANNER_INDICATOR_PADDING));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(ResourceIds.DrawableIds.INDICATOR_DRAWABLE);
            imageView.setClickable(false);
            indicatorContainer.addView(imageView);
            indicators.add(imageView);
        }
        indicatorContainer.bringToFront();
    }

    private void selectIndicator(int index) {
        // An index past the last dot is ignored. Otherwise it unselects the previous dot before
        // selecting the new one and remembering its index.
        if (indicators != null && index < indicators.size()) {
            indicators.get(selectedIndex).setSelected(false);
            indicators.get(index).setSelected(true);
            selectedIndex = index;
        }
    }
}
