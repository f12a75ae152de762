/*
 * A banner carousel that moves forward on its own every five seconds and shows one indicator dot
 * per entry. The Gallery's adapter reports 1000 positions for each entry and maps every position
 * back to an entry with a modulo, so the user can swipe a long way in either direction and the
 * entries seem to repeat. A Handler runs autoScrollTask while the view is attached to a window.
 * Touching the gallery sets autoScrolling, which makes the next tick skip its move. setItems wraps
 * each widget in a PriceItemModel. Taps are passed to itemClickListener.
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

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.FragmentFeatureActionHandler;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.item.BannerItemView;
import melnevex.libv3.ui.feature.book.PriceItemModel;

public class BannerView extends LinearLayout {
    /**
     * Passed as the second argument of openFeatureWithTitle, so the feature opened from a banner
     * tap can be told apart.
     */
    public static final String ANALYTICS_KEY = "BANNER_FLURRY";
    /**
     * Virtual positions per real entry. Example: with 4 entries the Gallery sees 4000 positions,
     * and position 1005 maps to entry 1005 % 4 = 1.
     */
    private int loopMultiplier = 1000;
    private List<ImageView> indicators = new ArrayList<>();
    private int selectedIndex = 0;
    private LinearLayout indicatorContainer;
    private List<BannerItem> items = new ArrayList<>();
    private Gallery gallery;
    private ArrayAdapter<BannerItem> adapter;
    private FragmentFeatureActionHandler itemClickListener;
    private SwipeRefreshHelper touchListener;
    private Handler handler;
    /**
     * Set to true by a touch and on attach. The next run of autoScrollTask skips its move and
     * clears the flag, so a touch delays the automatic step by up to one period.
     */
    private boolean autoScrolling;
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // At the last virtual position it jumps back to 0. Otherwise it sends a DPAD right key
            // so the Gallery slides one step with its own animation.
            if (!autoScrolling) {
                if (gallery.getSelectedItemPosition() == gallery.getCount() - 1)
                    gallery.setSelection(0);
                else
                    gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
            autoScrolling = false;
            // Reposts itself on every run, whether or not it moved, so the loop keeps going until
            // onDetachedFromWindow removes it.
            handler.postDelayed(autoScrollTask, 5000);
        }
    };

    public BannerView(Context context) {
        super(context);
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        LinearLayout bannerView = (LinearLayout) li.inflate(ResourceIds.LayoutIds.BANNER_LAYOUT, this, true);
        handler = new Handler();
        indicatorContainer = (LinearLayout) bannerView.findViewById(ResourceIds.IdRes.BANNER_INDICATOR_CONTAINER);
        gallery = (Gallery) bannerView.findViewById(ResourceIds.IdRes.BANNER_GALLERY);
        // An ArrayAdapter whose count, items and views come from the items field instead of its
        // own storage. With no entries getCount is 0, so the Gallery requests no positions.
        adapter = new ArrayAdapter<BannerItem>(context, 0) {
            @Override
            public BannerItem getItem(int position) {
                return getBannerItemAt(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when the Gallery supplies one. The cast relies on this
                // adapter creating only BannerItemView rows.
                BannerItemView itemView = convertView == null ? new BannerItemView(getContext()) : (BannerItemView) convertView;
                itemView.bind(getBannerItemAt(position));
                return itemView;
            }

            @Override
            public int getCount() {
                return items.size() * loopMultiplier;
            }

            public BannerItem getBannerItemAt(int position) {
                return items.get(position % items.size());
            }
        };
        gallery.setSpacing(1);
        gallery.setAdapter(adapter);
        // Starts in the middle of the virtual range, so there is room to swipe backward. Example:
        // with 3 entries, position 500 maps to entry 500 % 3 = 2.
        gallery.setSelection(loopMultiplier / 2);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Converts the virtual position to the real entry index before the dot is
                // highlighted.
                selectIndicator(position % items.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // adapter.getItem applies the same modulo, so the listener receives the real entry
                // for any virtual position.
                itemClickListener.openFeatureWithTitle(adapter.getItem(i), ANALYTICS_KEY);
            }
        });
        gallery.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                // Any touch on the gallery turns off the swipe-to-refresh layout, so a horizontal
                // drag is not taken as a pull-to-refresh. It is turned back on at UP or CANCEL.
                if (touchListener != null)
                    touchListener.getSwipeRefreshLayout().setEnabled(false);

                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    // re-enable ptr
                    if (touchListener != null)
                        touchListener.getSwipeRefreshLayout().setEnabled(true);
                }
                if (v.getId() == ResourceIds.IdRes.BANNER_GALLERY)
                    autoScrolling = true;
                // Returning false lets the Gallery process the event too, for flinging and clicks.
                return false;
            }
        });
    }

    public void setItemClickListener(FragmentFeatureActionHandler itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTouchListener(SwipeRefreshHelper touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    protected void onAttachedToWindow() {
        // Set before the immediate post, so the first run only clears the flag and reschedules.
        // The first automatic step comes about five seconds after attach.
        autoScrolling = true;
        handler.post(autoScrollTask);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop. Attaching the view again starts it with a fresh post.
        handler.removeCallbacks(autoScrollTask);
    }

    public void setItems(List<WidgetInfoServiceV4> widgets) {
        // Replaces the entries in place. The list object stays the same, and the adapter reads it
        // directly.
        items.clear();
        for (WidgetInfoServiceV4 item : widgets)
            items.add(new PriceItemModel(item, ContentType.NONE.getIntValue()));
        adapter.notifyDataSetChanged();
        // Dots are built only while the indicator list is empty, so they are created on the first
        // call that has entries. Later calls keep the number of dots they first got.
        if (indicators != null && indicators.size() <= 0)
            buildIndicators();
    }

    /**
     * Makes one non-clickable dot per entry, padded by a dimension resource. bringToFront keeps
     * the dot row drawn above the gallery.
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

    /**
     * Ignores an index beyond the built dots. Otherwise it clears the dot at the previous
     * selectedIndex and marks the new one. Example: moving from 2 to 0 deselects dot 2, selects
     * dot 0 and stores 0.
     */
    private void selectIndicator(int index) {
        if (indicators != null && index < indicators.size()) {
            indicators.get(selectedIndex).setSelected(false);
            indicators.get(index).setSelected(true);
            selectedIndex = index;
        }
    }
}
