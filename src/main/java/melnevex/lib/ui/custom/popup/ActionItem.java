package melnevex.lib.ui.custom.popup;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * One entry of an ActionPopup. The id is what the popup's listener receives as the action. An
 * entry with sub-items is a group: choosing it shows the sub-items instead of acting.
 */
public class ActionItem {
    private int id;
    private String title;
    private Drawable icon;
    private String type = ActionType.PRIMARY;
    private List<ActionItem> subItems;

    public ActionItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public List<ActionItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<ActionItem> subItems) {
        this.subItems = subItems;
        type = subItems == null || subItems.isEmpty() ? ActionType.PRIMARY : ActionType.GROUP;
    }
}
