/*
 * A featured-content screen for the SKILLLANE content type, built as overrides of
 * BaseFeatureFragment that supply the content type, the shop API request for its widgets, the list
 * view that shows them and the screen name.
 */
package melnevex.libv3.ui.feature.courses;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.feature.BaseFeatureFragment;
import melnevex.libv3.verticalhorizontallistview.HorizontalMainViewServiceV4;
import melnevex.libv3.verticalhorizontallistview.HorizontalMainViewVariant;

public class CoursesOnlineFeaturedFragment extends BaseFeatureFragment {

    @Override
    public ContentType getContentType() {
        return ContentType.SKILLLANE;
    }

    /**
     * Static factory that takes no arguments and returns a new instance on each call, with no
     * state set.
     */
    public static CoursesOnlineFeaturedFragment loadFeatures() {
        return new CoursesOnlineFeaturedFragment();
    }

    @Override
    protected com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> createFeatureRequest() {
        // Builds a new request from the shared AlacarteClientService instance each time it is
        // called.
        return AlacarteClientService.INSTANCE.getShopApi().requestSkillLaneFeature();
    }

    @Override
    protected HorizontalMainViewServiceV4 createListView(Context context, SpiceManager spiceManager, int contentTypeId, ContentChangeListener refreshListener) {
        // Passes all four arguments straight to the HorizontalMainViewVariant constructor, so this
        // screen uses the variant view.
        return new HorizontalMainViewVariant(context, spiceManager, contentTypeId, refreshListener);
    }

    @Override
    public String getScreenName() {
        return "CoursesOnline Featured";
    }
}
