/*
 * Builds one storage-usage row in code as a horizontal LinearLayout and keeps references to its
 * views, so the adapter can rebind them without lookups. The constructor stores the holder as the
 * root view's tag, which is how UsageListAdapter finds it again on a recycled row.
 */
package melnevex.lib.v3.storage;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one row of the storage-usage list: title, size, pin and delete button.
 */
public class UsageViewHolder {
    private final LinearLayout rootView;
    private final TextView titleText;
    private final TextView sizeText;
    private final ImageView pinButton;
    private final Button deleteButton;

    public UsageViewHolder(Context context) {
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        titleText = new TextView(context);
        // A width of 0 with weight 1 lets the title take the space left by the size, pin and
        // delete views, which keep their natural widths.
        rootView.addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sizeText = new TextView(context);
        rootView.addView(sizeText);
        pinButton = new ImageView(context);
        rootView.addView(pinButton);
        deleteButton = new Button(context);
        deleteButton.setText("X");
        rootView.addView(deleteButton);
        rootView.setTag(this);
    }

    public View getRootView() {
        return rootView;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getSizeText() {
        return sizeText;
    }

    public ImageView getPinButton() {
        return pinButton;
    }

    public View getDeleteButton() {
        return deleteButton;
    }
}
