package melnevex.libv3.ui.category.browse;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.task.ApiUrls;
import melnevex.libv3.servicev4.shop.category.CategoryWidgetInfo;
import melnevex.libv3.ui.category.CategoryFragment2;
import melnevex.libv3.ui.skilllane2.SkillLaneLinkFragment;

/**
 * The browse page of the following tabs: the newspaper categories of the v4 shop. Nested levels
 * stay newspaper lists, and an item without sub-widgets opens its link list.
 */
public class BrowseListFragment extends CategoryFragment2 {

    public static BrowseListFragment loadCategories() {
        return new BrowseListFragment();
    }

    /**
     * The list goes into the arguments under "WIDGET_INFO_KEY", as SkillLaneListFragment does.
     */
    public static BrowseListFragment openSubWidgets(ArrayList<CategoryWidgetInfo> widgets) {
        BrowseListFragment fragment = new BrowseListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("WIDGET_INFO_KEY", widgets);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.NEWSPAPER;
    }

    @Override
    public String getTitle() {
        return ApiUrls.getShopV4Url() + "app/" + AppConfig.appId + "/widgets/newspaper/categories";
    }

    @Override
    public CategoryFragment2 createSubWidgetFragment(ArrayList<CategoryWidgetInfo> subWidgets) {
        return openSubWidgets(subWidgets);
    }

    @Override
    public DialogFragment createErrorDialog(String url, String title) {
        return SkillLaneLinkFragment.newInstance(url, title);
    }
}
