/*
 * Binds CategoryWidgetInfo entries to CategoryViewHolder rows over a list it holds by reference,
 * so the list's owner changes it and then calls notifyDataSetChanged. Each bound row gets the
 * content type, an alternating background, an overlay when the entry has sub-widgets, and a click
 * handler that reports the entry and its position to the listener set through
 * setOnItemClickListener.
 */
package melnevex.libv3.ui.category.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import melnevex.lib.config.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.servicev4.shop.category.CategoryWidgetInfo;
import melnevex.libv3.ui.category2.CategoryViewHolder;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(CategoryWidgetInfo info, int position);
    }

    private Context context;
    private final DisplayImageOptions imageOptions;
    private final int contentType;
    private ArrayList<CategoryWidgetInfo> widgets;
    /**
     * May be null; clicks are then ignored.
     */
    private OnItemClickListener itemClickListener;

    public CategoryAdapter(Context context, int contentType, ArrayList<CategoryWidgetInfo> widgets) {
        this.context = context;
        this.contentType = contentType;
        this.widgets = widgets;
        imageOptions = ImageOptionsFactory.createImageOptions(10, ResourceIds.DrawableIds.image_placeholder);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(CategoryViewHolder.getLayoutResId(), parent, false);

        // The holder receives the adapter's own context, not the parent's.
        return new CategoryViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        final CategoryWidgetInfo info = widgets.get(position);

        // Null entries get no binding; their click listener is cleared so a recycled row does not
        // keep reporting a previous entry.
        if (info != null) {
            holder.bind(info);

            holder.setContentType(contentType);

            // alternate row backgrounds; two items per row on tablets
            if (Build.VERSION.SDK_INT > 10) {
                if (AppConfig.IS_TABLET) {
                    // On tablets two items share a row, so shading alternates per pair: positions
                    // 0 and 1 take the first colour, 2 and 3 the second, 4 and 5 the first again;
                    // on phones it alternates per item.
                    if (position % 4 == 0 || position % 4 == 1) {
                        holder.getItemView().setBackgroundColor(Color.parseColor("#fff5f5f5"));
                    } else {
                        holder.getItemView().setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                    }
                } else {
                    if (position % 2 == 0) {
                        holder.getItemView().setBackgroundColor(Color.parseColor("#fff5f5f5"));
                    } else {
                        holder.getItemView().setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                    }
                }
            }
            // If checking isWidgetsIncluded throws, the row falls back to no overlay.
            try {
                if (info.isWidgetsIncluded()) {
                    holder.showOverlay();
                } else {
                    holder.hideOverlay();
                }
            } catch (Exception e) {
                holder.hideOverlay();
            }

            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // position is the value captured at bind time, so it is the entry's index
                        // when the row was last bound.
                        itemClickListener.onItemClick(info, position);
                    }
                }
            });
        } else {
            holder.getItemView().setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return widgets == null ? 0 : widgets.size();
    }
}
