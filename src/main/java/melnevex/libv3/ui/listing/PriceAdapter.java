/*
 * Shows priced widget cells in a RecyclerView and fills in their prices from a web price lookup.
 * setItems wraps each widget in a PriceItemModel with the adapter's style, starts the lookup on
 * those cells and refreshes the list. When the lookup returns, its callback writes a price text
 * into each cell and refreshes again, so rows first bind without prices and rebind once prices
 * arrive. Row views come from createView, which a subclass can override, and taps reach the
 * PriceClickListener as the row's position.
 */
package melnevex.libv3.ui.listing;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.arasthel.asyncjob.AsyncJob;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.callback.FragmentFeatureActionHandler;
import melnevex.libv3.servicev4.price.paysbuy.PaysbuyPriceFetcher;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.book.PriceItemModel;
import melnevex.libv3.ui.feature.book.PriceItemView;
import melnevex.libv3.ui.content.cell.ContentCell;

public class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.PriceHolder>{
    private Context context;
    private FragmentFeatureActionHandler dataProvider;
    private SpiceManager spiceManager;
    /**
     * Created here and only cleared and refilled by setItems. It is never null, and bind and the
     * fetch callback work on the same cell objects.
     */
    private List<ContentCell> items = new ArrayList<>();
    private int style;

    private PriceClickListener listener;

    @Override
    public PriceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PriceHolder holder, int position) {
        bind(holder, position);
    }

    public PriceAdapter(Context context,
                        int style,
                        SpiceManager spiceManager,
                        FragmentFeatureActionHandler dataProvider) {
        this.context = context;
        this.style = style;
        this.spiceManager = spiceManager;
        this.dataProvider = dataProvider;
    }

    /**
     * Replaces all rows. An empty widget list leaves no rows but still calls fetchPrices with an
     * empty list.
     */
    public void setItems(List<WidgetInfoServiceV4> widgets){
        items.clear();
        for(WidgetInfoServiceV4 widget : widgets){
            items.add(new PriceItemModel(widget, style));
        }
        // The lookup keeps its own copy of the list holding the same cell objects, so the callback
        // updates the cells that get bound, and cells added by a later call are not touched by it.
        fetchPrices(new ArrayList<>(items));
        notifyDataSetChanged();
    }

    public void setListener(PriceClickListener listener) {
        this.listener = listener;
    }

    public PriceHolder createHolder(final ViewGroup parent, int viewType) {
        PriceItemView view = createView(this.context, spiceManager, dataProvider, style);
        return new PriceHolder(view);
    }

    /**
     * Kept apart from createHolder so a subclass can return its own PriceItemView built from the
     * same arguments.
     */
    protected PriceItemView createView(Context context, SpiceManager spiceManager, FragmentFeatureActionHandler dataProvider,
                                       int style){
        return new PriceItemView(context, spiceManager, dataProvider, style);
    }

    public void bind(final PriceHolder holder, final int position) {
        PriceItemView item = holder.view;
        item.bind(items.get(position));
        item.setSoundEffectsEnabled(true);
        // Replaces the listener the holder set on this view in its constructor, so taps report the
        // bound position to the PriceClickListener.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class PriceHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        PriceItemView view;

        public PriceHolder(View itemView) {
            super(itemView);
            this.view = (PriceItemView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public interface PriceClickListener {
        void onItemClick(int position);
    }

    // Looks up the web price of each cell and fills in its price text once the lookup returns.
    private void fetchPrices(final List<ContentCell> cells) {
        PaysbuyPriceFetcher
                .with(spiceManager)
                .getPaysbuyPriceInfo(cells, new AsyncJob.AsyncResultAction<ArrayMap<String, PaysbuyPriceFetchResponseInfo>>() {
                    @Override
                    public void onResult(ArrayMap<String, PaysbuyPriceFetchResponseInfo> result) {
                        // Walks the cells captured for this lookup rather than the adapter's
                        // current list, and picks one of three outcomes for each cell. A cell with
                        // a null or empty id shows "N/A" whatever the map holds. A cell with id
                        // "X" and no "X" key shows "Coming soon". A cell whose id has an entry
                        // gets that entry's price text, and its price as the rating.
                        for (ContentCell cell : cells) {
                            String productId = cell.getWebProductId();
                            PaysbuyPriceFetchResponseInfo priceFetchResult = result.get(productId);

                            if (TextUtils.isEmpty(productId)) {
                                cell.setPrice("N/A");
                            } else if (priceFetchResult == null) {
                                cell.setPrice("Coming soon");
                            } else {
                                cell.setPrice(priceFetchResult.getPriceText());
                                cell.setRating(priceFetchResult.getPrice());
                            }
                        }

                        // A single refresh after every cell is updated makes the bound rows show
                        // the new prices.
                        notifyDataSetChanged();
                    }
                });
    }
}
