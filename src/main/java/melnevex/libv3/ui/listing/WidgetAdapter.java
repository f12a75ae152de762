/*
 * Shows shop widgets in a RecyclerView as BookFeatureView rows. Every row is built with the style,
 * SpiceManager and FragmentShopActionHandler given to the constructor. bind wraps the widget at a
 * position in a fresh WidgetItemModel carrying the style and hands it to the row view. Taps reach
 * the WidgetClickListener set through setListener as the row's position.
 */
package melnevex.libv3.ui.listing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.book.BookFeatureView;
import melnevex.libv3.ui.feature.book.WidgetItemModel;

public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.WidgetHolder> {

    private Context context;
    private FragmentShopActionHandler dataProvider;
    private SpiceManager spiceManager;
    /**
     * Held as given and may be null, in which case getItemCount reports no rows.
     */
    private List<WidgetInfo> widgets;
    private int style;

    private WidgetClickListener listener;

    @Override
    public WidgetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(WidgetHolder holder, int position) {
        bind(holder, position);
    }

    public WidgetAdapter(Context context,
                         List<WidgetInfo> widgets,
                         int style,
                         SpiceManager spiceManager, FragmentShopActionHandler dataProvider) {
        this.context = context;
        this.widgets = widgets;
        this.style = style;
        this.spiceManager = spiceManager;
        this.dataProvider = dataProvider;
    }

    public void setListener(WidgetClickListener listener) {
        this.listener = listener;
    }

    public WidgetHolder createHolder(final ViewGroup parent, int viewType) {
        BookFeatureView view = new BookFeatureView(context, spiceManager, dataProvider, style);
        return new WidgetHolder(view);
    }

    public void bind(final WidgetHolder holder, final int position) {
        BookFeatureView item = holder.view;
        // A new model is built on each bind rather than kept, so a row reflects whatever widget is
        // in the list at that position when it binds.
        item.bind(new WidgetItemModel(widgets.get(position), style));
        item.setSoundEffectsEnabled(true);
        // Replaces the listener the holder set on this view in its constructor. While no listener
        // is set, the tap does nothing.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return widgets == null ? 0 : widgets.size();
    }

    public class WidgetHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        BookFeatureView view;

        public WidgetHolder(View itemView) {
            super(itemView);
            this.view = (BookFeatureView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public interface WidgetClickListener {
        void onItemClick(int position);
    }
}
