package melnevex.libv3.ui.base;

/**
 * One entry of the navigation drawer: id, icon, title, and whether the entry shows a badge.
 */
public class MenuItem2 {
    private final int id;
    private final int iconRes;
    private final String title;
    private final boolean hasBadge;

    public MenuItem2(int id, int iconRes, String title, boolean hasBadge) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.hasBadge = hasBadge;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasBadge() {
        return hasBadge;
    }

    @Override
    public String toString() {
        return title;
    }
}
