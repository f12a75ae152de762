/*
 * Grid adapter that shows up to a given number of widgets as PriceItemViews and fills in their
 * prices asynchronously. setItems wraps each kept widget in a PriceItemModel, sets visibleCount,
 * starts a price fetch for those cells and notifies at once. When the fetch returns, its callback
 * writes a price into each cell and notifies again so the grid redraws.
 * HorizontalMainViewServiceV4 creates one per grid row and calls setItems on every bind.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.callback.FragmentFeatureActionHandler;
import melnevex.libv3.servicev4.price.paysbuy.PaysbuyPriceFetcher;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.content.cell.ContentCell;
import melnevex.libv3.ui.feature.book.PriceItemModel;
import melnevex.libv3.ui.feature.book.PriceItemView;

public class PriceWidgetAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Cells shown by the grid; every setItems call rebuilds them.
	 */
	private List<ContentCell> items = new ArrayList<ContentCell>();
	private FragmentFeatureActionHandler callback;
	private int widgetType;
	private SpiceManager spiceManager;
	private int visibleCount;

    public PriceWidgetAdapter(Context context, SpiceManager spiceManager, FragmentFeatureActionHandler callback) {
		this.context = context;
		this.callback = callback;
		this.spiceManager = spiceManager;
    }
    
	public void setItems(List<WidgetInfoServiceV4> items, int wType, int max) {
		widgetType = wType;
		this.items.clear();
		int counter = 0;
		for(counter = 0; counter < items.size(); counter++) {
			if (counter == max)
				break;

			// New models are created on every call, so prices fetched for an earlier call land on
			// those older objects.
			this.items.add(new PriceItemModel(items.get(counter), this.widgetType));
		}
			
		// The smaller of max and the kept count: 5 widgets with max 4 give 4.
		visibleCount = max > this.items.size() ? this.items.size() : max;

		// Each call starts its own fetch, even when the same widgets are bound again.
		fetchPrices(new ArrayList<ContentCell>(this.items));
		
		// Rows appear right away with whatever price the new cells hold; the fetch callback fills
		// them in later.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visibleCount;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		PriceItemView priceView = (PriceItemView) v;
		if (priceView == null)
			priceView = (PriceItemView) createItemView(context, spiceManager, callback, widgetType);
		
		try {
		    if (position <= visibleCount)
		    	priceView.bind(items.get(position));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return priceView;
	}
	
	private void fetchPrices(final List<ContentCell> items) {
		// The reply map is looked up by each cell's web product id.
		PaysbuyPriceFetcher.with(spiceManager).getPaysbuyPriceInfo(items, new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<ArrayMap<String, PaysbuyPriceFetchResponseInfo>>() {
			@Override
			public void onResult(ArrayMap<String, PaysbuyPriceFetchResponseInfo> content) {
				
				// This is a copy of the cells taken when the request started. A reply that
				// arrives late only updates those cells, not the ones a later setItems added.
				for(ContentCell cell : items) {
					String paysbuyProductId = cell.getWebProductId();
					PaysbuyPriceFetchResponseInfo stats = content.get(paysbuyProductId);
					
					// Cells without a web product id show "N/A", and ids missing from the reply
					// show "Coming soon"; otherwise the fetched price text and price value are
					// stored.
					if (TextUtils.isEmpty(paysbuyProductId))
						cell.setPrice("N/A");
					else if (stats == null)
						cell.setPrice("Coming soon");
					else {
						cell.setPrice(stats.getPriceText());
						cell.setRating(stats.getPrice());
					}
				}
				
				// Redraws the grid so the new prices appear.
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Subclass hook; overrides must return a PriceItemView because getView casts the result to
	 * that type.
	 */
	protected View createItemView(Context context, SpiceManager spiceManager, FragmentFeatureActionHandler callback, int viewMode) {
		return new PriceItemView(context, spiceManager, callback, viewMode);
	}
}
