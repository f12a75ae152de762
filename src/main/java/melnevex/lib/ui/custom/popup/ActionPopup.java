/*
 * Turns a list of ActionItems into TextView rows built in code inside a PopupWindow. show and
 * showAt draw the top-level list and open the window, below the anchor or centred in its window. A
 * row click goes to onItemChosen, which either redraws the same window with a group's sub-items or
 * closes it and reports the row's position, id and list to the listener. items, listener and
 * titleVisible are read at draw and click time, so a change applies on the next draw or click.
 */
package melnevex.lib.ui.custom.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Action menu shown next to an anchor view. Each ActionItem becomes a row of the given layout's
 * root; choosing a group shows its sub-items, choosing any other item reports its id to the
 * listener and closes the menu.
 */
public class ActionPopup {

    /**
     * position indexes items, the list the row was drawn from. When a sub-list was showing, that
     * is the group's sub-items, not the top-level list.
     */
    public interface ActionListener {
        void onActionSelected(ActionPopup popup, int position, int actionId, List<ActionItem> items);
    }

    public interface OnActionSelectedListener extends ActionListener {
    }

    private final Context context;
    private final PopupWindow window;
    private final LinearLayout container;
    /**
     * Never null, since setItems swaps null for an empty list; it is kept as given, so changes the
     * caller makes show on the next draw.
     */
    private List<ActionItem> items = new ArrayList<>();
    private ActionListener listener;
    private boolean titleVisible = true;

    /**
     * orientation is that of the rows (LinearLayout.HORIZONTAL or VERTICAL); layoutRes is the menu
     * layout, whose root holds the rows.
     */
    public ActionPopup(Context context, int orientation, int layoutRes) {
        this.context = context;
        // showItems clears the container before drawing, so only the root LinearLayout's own
        // attributes survive. Its children, or a wrapped root that is not a LinearLayout, are
        // removed at the first draw.
        View root = LayoutInflater.from(context).inflate(layoutRes, null, false);
        if (root instanceof LinearLayout) {
            container = (LinearLayout) root;
        } else {
            container = new LinearLayout(context);
            if (root != null) {
                container.addView(root);
            }
        }
        container.setOrientation(orientation);
        // Focusable from the start; setDismissible(false) later turns focus off.
        window = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
    }

    public void setItems(List<ActionItem> items) {
        this.items = items == null ? new ArrayList<ActionItem>() : items;
        // Redraws only an open menu, and always at the top level even if a sub-list was showing; a
        // closed menu is drawn on the next show.
        if (window.isShowing()) {
            showItems(this.items, null);
        }
    }

    public List<ActionItem> getItems() {
        return items;
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * false keeps the menu open on a touch outside it; only a choice or dismiss() closes it.
     */
    public void setDismissible(boolean dismissible) {
        window.setOutsideTouchable(dismissible);
        window.setFocusable(dismissible);
    }

    public void setCancelable(boolean cancelable) {
        setDismissible(cancelable);
    }

    /**
     * Whether a sub-list shows the title of its group above the sub-items.
     */
    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public void show(View anchor) {
        showItems(items, null);
        window.showAsDropDown(anchor);
    }

    public void showAt(View anchor) {
        showItems(items, null);
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    private void showItems(final List<ActionItem> shown, ActionItem group) {
        container.removeAllViews();
        // 12 dp in pixels (36 px at density 3.0), used for row padding and for the gap beside the
        // icon.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        if (group != null && titleVisible) {
            TextView title = new TextView(context);
            title.setText(group.getTitle());
            title.setPadding(padding, padding, padding, padding);
            container.addView(title);
        }
        for (int i = 0; i < shown.size(); i++) {
            final ActionItem item = shown.get(i);
            final int position = i;
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(padding);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemChosen(shown, position, item);
                }
            });
            container.addView(row);
        }
    }

    private void onItemChosen(List<ActionItem> shown, int position, ActionItem item) {
        // A group keeps the window open and shows its sub-items in the same container; nothing
        // here goes back to the parent list except setItems or a new show.
        if (ActionType.GROUP.equals(item.getType())) {
            showItems(item.getSubItems(), item);
            return;
        }
        // The window closes before the listener runs, so the listener can open it again.
        window.dismiss();
        if (listener != null) {
            listener.onActionSelected(this, position, item.getId(), shown);
        }
    }
}
