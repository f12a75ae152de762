/*
 * Lays out three tappable text rows in code, each made by addAction with a Runnable that calls one
 * listener method. The listener is set after construction and is read only on a tap, so it can be
 * set any time before. A tap with none set just closes the dialog.
 */
package melnevex.libv3.ui.base.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.libv3.AudioDetailCallback;

/**
 * What a magazine's detail page offers for the magazine as a whole: its back issues, a place on
 * the wish list, or sharing it. The choice goes to the listener and closes the dialog.
 */
public class MagazineIssuesDialog extends Dialog {

    private AudioDetailCallback listener;

    public MagazineIssuesDialog(Activity activity, String magazineName) {
        super(activity);
        setTitle(magazineName);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // The runnables call listener unchecked because addAction runs them only when it is
        // non-null.
        addAction(content, "Back issues", new Runnable() {
            @Override
            public void run() {
                listener.onShowIssueList();
            }
        });
        addAction(content, "Add to wishlist", new Runnable() {
            @Override
            public void run() {
                listener.onAddWishlist();
            }
        });
        addAction(content, "Share", new Runnable() {
            @Override
            public void run() {
                listener.onShareChooser();
            }
        });
        setContentView(content);
    }

    public void setListener(AudioDetailCallback listener) {
        this.listener = listener;
    }

    private void addAction(LinearLayout content, String label, final Runnable action) {
        TextView row = new TextView(getContext());
        // 16 dp in pixels on every side of each row.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setText(label);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first, whether or not a listener is there to act.
                dismiss();
                if (listener != null) {
                    action.run();
                }
            }
        });
        content.addView(row);
    }
}
