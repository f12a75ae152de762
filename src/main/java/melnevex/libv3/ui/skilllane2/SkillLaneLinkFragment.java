/*
 * A SkillLane dialog that lists WidgetInfoServiceV4 entries in a grid through
 * BaseBackIssuesDialog. It turns off the sort bar and supplies a column count. Its adapter creates
 * price item views that use ITEM_PRICE_LAYOUT. newInstance puts the link URL and page title into
 * the fragment arguments.
 */
package melnevex.libv3.ui.skilllane2;

import android.content.Context;
import android.os.Bundle;

import melnevex.lib.config.AppConfig;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.FragmentFeatureActionHandler;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.backissues.BaseBackIssuesDialog;
import melnevex.libv3.ui.feature.book.PriceItemView;
import melnevex.libv3.ui.listing.PriceAdapter;

public class SkillLaneLinkFragment extends BaseBackIssuesDialog<WidgetInfoServiceV4> {

    /**
     * The link and title are stored under LINK_URL_KEY and TITLE_PAGE_KEY, and the bundle is
     * attached before the fragment is returned.
     */
    public static SkillLaneLinkFragment newInstance(String linkUrl, String title) {
        SkillLaneLinkFragment settingDialog = new SkillLaneLinkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LINK_URL_KEY", linkUrl);
        bundle.putString("TITLE_PAGE_KEY", title);
        settingDialog.setArguments(bundle);
        return settingDialog;
    }

    @Override
    protected boolean shouldShowSortBar() {
        return false;
    }

    @Override
    protected int getSpanCount() {
        // Tablets read the column count from an integer resource, and everything else uses 2
        // columns.
        int spanCount = AppConfig.IS_TABLET ? getResources().getInteger(ResourceIds.integer.TABLET_COLUMNS) : 2;
        return spanCount;
    }

    @Override
    protected String getUrl() {
        return "";
    }

    @Override
    protected void clearExtraCache() {

    }

    /**
     * Returns an anonymous PriceAdapter subclass whose item views are anonymous PriceItemView
     * subclasses. Each level overrides only what it needs: the adapter overrides view creation and
     * the view overrides its layout.
     */
    @Override
    protected PriceAdapter createAdapter(Context context, int columnCount, com.octo.android.robospice.SpiceManager spiceManager, FragmentFeatureActionHandler listener) {
        return new PriceAdapter(context, columnCount, spiceManager, listener) {
            @Override
            protected PriceItemView createView(Context context, com.octo.android.robospice.SpiceManager spiceManager, FragmentFeatureActionHandler itemClickListener, int viewWidth) {
                return new PriceItemView(context, spiceManager, itemClickListener, viewWidth) {
                    @Override
                    protected int getLayoutResId() {
                        return ResourceIds.LayoutIds.ITEM_PRICE_LAYOUT;
                    }
                };
            }
        };
    }

    @Override
    public ContentType getContentType() {
        return ContentType.SKILLLANE;
    }
}
