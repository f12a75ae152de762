package melnevex.libv3.ui.base.fragments;

/**
 * One row of ProductListDialog: its id, title, optional subtitle and badge text, and whether it is
 * the selected one.
 */
public class ProductItem {
    private int id;
    private String title;
    private String subtitle;
    private String badge;
    private boolean selected;

    public ProductItem(int id, String title, String subtitle, String badge, boolean selected) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.badge = badge;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBadge() {
        return badge;
    }

    public boolean isSelected() {
        return selected;
    }
}
