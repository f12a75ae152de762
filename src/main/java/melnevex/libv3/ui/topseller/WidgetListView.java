package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * The strip of widget choices (e.g. categories) at the top of a top-seller or new-release list:
 * an "All" chip, one chip per widget and a "More" chip. It lives inside the given root view; a tap
 * on a widget chip is reported to every added listener.
 */
public class WidgetListView {

    public interface ItemListener {
        void onItemClick(WidgetInfo widget, int position);
    }

    private Context context;
    private LinearLayout chips;
    private List<WidgetInfo> items = new ArrayList<>();
    private List<ItemListener> listeners = new ArrayList<>();
    private View.OnClickListener headerListener;
    private View.OnClickListener footerListener;

    /**
     * multiLine lays the chips out in a column instead of one scrolling row.
     */
    public WidgetListView(View root, int layoutId, boolean multiLine) {
        context = root.getContext();
        View content = LayoutInflater.from(context).inflate(layoutId, null, false);
        chips = content instanceof LinearLayout ? (LinearLayout) content : new LinearLayout(context);
        chips.setOrientation(multiLine ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        View strip = chips;
        if (!multiLine) {
            HorizontalScrollView scrollView = new HorizontalScrollView(context);
            scrollView.addView(chips);
            strip = scrollView;
        }
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(strip, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void addListener(ItemListener listener) {
        listeners.add(listener);
    }

    public void setHeaderListener(View.OnClickListener headerListener) {
        this.headerListener = headerListener;
    }

    public void setFooterListener(View.OnClickListener footerListener) {
        this.footerListener = footerListener;
    }

    public void setItems(List<WidgetInfo> items) {
        this.items = items == null ? new ArrayList<WidgetInfo>() : items;
    }

    /**
     * Rebuilds the chips from the current items; the header and footer chips appear only with a
     * listener.
     */
    public void refresh() {
        chips.removeAllViews();
        if (headerListener != null) {
            chips.addView(createChip("All", headerListener));
        }
        for (int i = 0; i < items.size(); i++) {
            final WidgetInfo widget = items.get(i);
            final int position = i;
            chips.addView(createChip(widget.getTitle(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (ItemListener listener : listeners) {
                        listener.onItemClick(widget, position);
                    }
                }
            }));
        }
        if (footerListener != null) {
            chips.addView(createChip("More", footerListener));
        }
    }

    private TextView createChip(String text, View.OnClickListener listener) {
        TextView chip = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        chip.setPadding(padding, padding, padding, padding);
        chip.setText(text);
        chip.setOnClickListener(listener);
        return chip;
    }
}
