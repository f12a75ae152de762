/*
 * A CategoryFragment2 for SkillLane categories. Opening sub-widgets creates another fragment of
 * this same class, with the sub-widget list in its arguments, so each nested level behaves like
 * the first. Errors open a SkillLaneLinkFragment, and getTitle returns a fixed string.
 */
package melnevex.libv3.ui.skilllane2;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.category.CategoryWidgetInfo;
import melnevex.libv3.ui.category.CategoryFragment2;

public class SkillLaneListFragment extends CategoryFragment2 {

    public static SkillLaneListFragment newInstance() {
        return new SkillLaneListFragment();
    }

    /**
     * The list goes into the arguments as a Serializable under WIDGET_INFO_KEY, which works
     * because ArrayList is serializable.
     */
    public static SkillLaneListFragment openSubWidgets(ArrayList<CategoryWidgetInfo> widgets) {
        SkillLaneListFragment itemClickListener = new SkillLaneListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("WIDGET_INFO_KEY", widgets);
        itemClickListener.setArguments(bundle);
        return itemClickListener;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.SKILLLANE;
    }

    @Override
    public String getTitle() {
        return "http://shop-service.example/app/APP_ID/widgets/skilllane/categories";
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
