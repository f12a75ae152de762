package melnevex.libv3.service.widget;

/**
 * What a widget row shows: a title and one image.
 */
public interface WidgetDisplayInfo {
    String getTitle();

    String getDisplayImageUrl();
}
