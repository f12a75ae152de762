/*
 * Builds and at once shows a popup menu for one library item. The download entry is added only for
 * an item not yet complete, and the widgets entry only when asked. Clicks are routed by item id to
 * the ItemMenuListener. The menu is already visible when the constructor returns, so setListener
 * comes afterwards, and a click before that is left unhandled.
 */
package melnevex.lib.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;

/**
 * Popup menu of a library item, anchored on a view: open, download (while the item is not complete
 * on the device), its widgets (when showWidgets) and track. It shows as soon as it is built.
 */
public class ItemMenu {

    /**
     * Menu item ids. The click switch maps them back to listener calls.
     */
    private static final int ITEM_OPEN = 1;
    private static final int ITEM_DOWNLOAD = 2;
    private static final int ITEM_WIDGET = 3;
    private static final int ITEM_TRACK = 4;

    private ItemMenuListener listener;

    public ItemMenu(Context context, View anchor, UserLibraryInfo info, boolean showWidgets) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, ITEM_OPEN, Menu.NONE, context.getString(R.string.read_now));
        // A null info gets no download entry.
        if (info != null && !info.isComplete()) {
            menu.add(Menu.NONE, ITEM_DOWNLOAD, Menu.NONE, "Download");
        }
        if (showWidgets) {
            menu.add(Menu.NONE, ITEM_WIDGET, Menu.NONE, context.getString(R.string.highlight_issueWidgets));
        }
        menu.add(Menu.NONE, ITEM_TRACK, Menu.NONE, "Track");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false leaves the click unconsumed while no listener is set.
                if (listener == null) {
                    return false;
                }
                switch (item.getItemId()) {
                    case ITEM_OPEN:
                        listener.onOpen();
                        break;
                    case ITEM_DOWNLOAD:
                        listener.onDownload();
                        break;
                    case ITEM_WIDGET:
                        listener.onShowWidget();
                        break;
                    // Track has id 4, and any id outside 1 to 3 also lands here.
                    default:
                        listener.onTrack();
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    public void setListener(ItemMenuListener listener) {
        this.listener = listener;
    }

    public interface ItemMenuListener {
        void onOpen();

        void onDownload();

        void onShowWidget();

        void onTrack();
    }
}
