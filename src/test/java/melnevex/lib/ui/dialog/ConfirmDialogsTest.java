/*
 * Shows ConfirmDialogs.show and showOptionDialog on a Robolectric activity, then clicks buttons of
 * the latest dialog to see which callbacks fire. Each callback appends to one StringBuilder, so
 * the expected string records both which callbacks ran and in what order. click idles the main
 * looper after each press, so callbacks posted by the click run before the assertions.
 */
package melnevex.lib.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogsTest {

    /**
     * JUnit creates a new instance for each test, so every test gets a fresh activity and an empty
     * calls builder.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder calls = new StringBuilder();

    /**
     * Acts on ShadowAlertDialog's latest dialog, so it must be called after the show it targets
     * and before any other dialog appears.
     */
    private void click(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePositiveButtonAnswersTheFirstCallbackWhateverItsMethodNameUnlessItCancelsAConfirm() {
        // Only a CancelCallback is passed, with onButtonClicked overridden, and the confirm
        // argument is null. The positive click must still reach that method, which appends first.
        ConfirmDialogs.show(activity, true, "Remove", "Remove the item?", "Remove", "Keep", true, true,
                new ConfirmDialogs.CancelCallback() {
                    @Override
                    public void onButtonClicked() {
                        calls.append("first");
                    }
                }, null);
        click(DialogInterface.BUTTON_POSITIVE);
        // The boolean just before the callbacks is false here and a ConfirmCallback is passed. The
        // positive click must call onConfirm, and onCancel must stay silent.
        ConfirmDialogs.show(activity, true, "Stop", "Stop all downloads?", "Yes", "No", true, false,
                new ConfirmDialogs.CancelCallback() {
                    @Override
                    public void onCancel() {
                        calls.append(" cancel");
                    }
                }, new ConfirmDialogs.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        calls.append(" confirm");
                    }
                });
        click(DialogInterface.BUTTON_POSITIVE);

        // There is no cancel between the two entries, so the second dialog's positive button did
        // not also cancel.
        assertEquals("first confirm", calls.toString());
    }

    @Test
    public void aHiddenOrEmptyNegativeButtonIsLeftOut() {
        // The negative label is empty. The dialog must then show its positive button and leave the
        // negative one out.
        ConfirmDialogs.show(activity, false, "Error", "Failed", "OK", "", true, false, null, null);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        // assertFalse on VISIBLE passes whether the button is GONE or INVISIBLE.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theDoNotShowAgainBoxIsPassedToTheNegativeCallback() {
        ConfirmDialogs.showOptionDialog(activity, false, "Restore", "Restore purchases?", "Open shop", "Later",
                new ConfirmDialogs.PositiveCallback() {
                    @Override
                    public void onPositive(boolean doNotShow) {
                        calls.append("positive");
                    }
                }, new ConfirmDialogs.NegativeCallback() {
                    @Override
                    public void onNegative(boolean doNotShow) {
                        calls.append("negative:" + doNotShow);
                    }
                });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The check box has no id given here, so it is found by walking the dialog's view tree.
        // Checking it before the click makes the negative callback receive true.
        findCheckBox(dialog.getWindow().getDecorView()).setChecked(true);

        click(DialogInterface.BUTTON_NEGATIVE);

        assertEquals("negative:true", calls.toString());
    }

    /**
     * Depth-first search in child order that returns the first CheckBox, or null if the tree has
     * none. A view that is itself a CheckBox is returned before any children are looked at.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckBox found = findCheckBox(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
