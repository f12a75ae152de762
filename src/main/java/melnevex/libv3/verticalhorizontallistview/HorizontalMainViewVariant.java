/*
 * Shows the same section list as HorizontalMainViewServiceV4, but its grid rows use item views
 * inflated from the item_price_variant layout; the column count is the parent's.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.View;

import com.octo.android.robospice.SpiceManager;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.FragmentFeatureActionHandler;
import melnevex.libv3.ui.feature.book.PriceItemView;
import melnevex.lib.ui.custom.ContentChangeListener;

public class HorizontalMainViewVariant extends HorizontalMainViewServiceV4 {

	public HorizontalMainViewVariant(Context context, SpiceManager spiceManager, int contentType, ContentChangeListener changeListener) {
		super(context, spiceManager, contentType, changeListener);
	}
	
	@Override
	protected int getColumnCount() {
		return super.getColumnCount();
	}

	@Override
	protected PriceWidgetAdapter createWidgetAdapter(Context context, SpiceManager spiceManager, FragmentFeatureActionHandler callback) {
		// Returns an anonymous PriceWidgetAdapter whose createItemView builds PriceItemViews with
		// getLayoutId overridden, so only the item layout differs from the default grid adapter.
		return new PriceWidgetAdapter(context, spiceManager, callback) {
			@Override
			protected View createItemView(Context context, SpiceManager spiceManager, FragmentFeatureActionHandler callback, int viewMode) {
				return new PriceItemView(context, spiceManager, callback, viewMode) {
					@Override
					protected int getLayoutId() {
						return ResourceIds.LayoutIds.item_price_variant;
					}
					
				};
			}
		};
	}
}
