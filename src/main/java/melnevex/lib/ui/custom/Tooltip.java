/*
 * Wraps a PopupWindow sized to its content with a transparent background, so only the content view
 * shows below the anchor. Being focusable and outside-touchable, it closes on a touch elsewhere,
 * and setContentView makes a click on the content close it too.
 */
package melnevex.lib.ui.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A small popup shown just below its anchor view. It closes on a touch outside it or on a touch
 * on its content.
 */
public class Tooltip {

    private final View anchor;
    private final PopupWindow popup;

    public Tooltip(View anchor) {
        this.anchor = anchor;
        popup = new PopupWindow(anchor.getContext());
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
    }

    public void setContentView(View content) {
        // This listener replaces any click listener the caller had set on the content.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popup.setContentView(content);
    }

    public void show() {
        // Without a window token the anchor is not attached yet, so the call is skipped and the
        // tooltip stays hidden.
        if (anchor.getWindowToken() != null) {
            popup.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }
}
