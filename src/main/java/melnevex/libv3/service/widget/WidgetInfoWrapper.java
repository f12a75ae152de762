/*
 * Adapts a WidgetInfo to the WidgetDisplayInfo interface by forwarding the title and link id and
 * choosing one image URL.
 */
package melnevex.libv3.service.widget;

import android.text.TextUtils;

import melnevex.libv3.service.shop.WidgetInfo;

public class WidgetInfoWrapper implements WidgetDisplayInfo {
    private WidgetInfo info;

    public WidgetInfoWrapper(WidgetInfo info) {
        this.info = info;
    }

    @Override
    public String getTitle() {
        return info.getTitle();
    }

    @Override
    public String getDisplayImageUrl() {
        String imageUrl = null;
        // The head image wins when it is non-empty. Otherwise the plain image URL is returned even
        // when it is empty or null; for example, head "" and image "x" give "x".
        if(!TextUtils.isEmpty(info.getHeadImageUrl()))
        {
            imageUrl = info.getHeadImageUrl();
        }
        else if (!TextUtils.isEmpty(info.getImageUrl()))
        {
            imageUrl = info.getImageUrl();
        }
        else
        {
            imageUrl = info.getImageUrl();
        }
        return imageUrl;
    }

    public String getLinkId() {
        return info.getIdFromLinkURL();
    }
}
