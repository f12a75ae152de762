/*
 * Builds AlertDialogs through one private build method. build adds the title only when non-empty,
 * an optional "do not show again" CheckBox, and each button only when its text is non-empty. A
 * button press calls a Handler with the box's state, which is false when there is no box. The
 * public forms differ in how they adapt their callback types to Handler: ButtonCallback objects go
 * through handler() and run fire, and the interface forms call their one method. The
 * mature-content and network dialogs wire their own results, and the network one is returned
 * unshown.
 */
package melnevex.lib.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.arasthel.asyncjob.AsyncJob;

import melnevex.lib.R;

/**
 * Confirmation and message dialogs. In every form the first callback answers the positive button
 * and the second the negative one; either may be null, and a button with an empty text is left
 * out. The forms whose callbacks take a boolean show a "do not show again" box and pass its state.
 */
public final class ConfirmDialogs {

    /**
     * Button callback. Callers name the same click differently, so every name is here with an
     * empty body and a click calls each of them.
     */
    public abstract static class ButtonCallback {
        /**
         * Subclasses override just the names they use; the rest do nothing when fire calls them.
         */
        public void onClick() {
        }

        public void onButtonClicked() {
        }

        public void onConfirm() {
        }

        public void onConfirm(boolean notShowAgain) {
        }

        public void onCancel() {
        }

        public void onChosen() {
        }

        public void onClosed() {
        }

        /**
         * Runs all seven methods in this order whichever button was pressed, so onCancel also runs
         * for a positive press. Which button fired is known only from the slot the object was
         * passed in. checked is the box state, or false without a box.
         */
        void fire(boolean checked) {
            onClick();
            onButtonClicked();
            onConfirm();
            onConfirm(checked);
            onCancel();
            onChosen();
            onClosed();
        }
    }

    /**
     * CancelCallback and ConfirmCallback add nothing; only the instanceof test in the ten-argument
     * show reads them.
     */
    public abstract static class CancelCallback extends ButtonCallback {
    }

    public abstract static class ConfirmCallback extends ButtonCallback {
    }

    /**
     * From here down to ChoiceCallback the interfaces differ only in names; in each, the boolean
     * passed is the box state, not which button was pressed.
     */
    public interface NegativeCallback {
        void onNegative(boolean notShowAgain);
    }

    public interface PositiveCallback {
        void onPositive(boolean notShowAgain);
    }

    public interface PositiveListener {
        void onClick(boolean remember);
    }

    public interface NegativeListener {
        void onClick(boolean remember);
    }

    public interface OkCallback {
        void onResult(boolean ok);
    }

    public interface ChoiceCallback {
        void onResult(boolean ok);
    }

    /**
     * Called only from the network dialog's neutral button.
     */
    public interface SettingsCallback {
        void onClick();
    }

    /**
     * The internal form that every button built by build calls; checked is false when the dialog
     * has no box.
     */
    private interface Handler {
        void onButton(boolean checked);
    }

    private ConfirmDialogs() {
    }

    /**
     * cancelOutside lets a touch outside the dialog close it; showNegative shows the negative
     * button.
     */
    public static void show(Context context, boolean cancelable, String title, String message, String positive, String negative,
                            boolean cancelOutside, boolean showNegative, ButtonCallback positiveCallback, ButtonCallback negativeCallback) {
        // Given a cancel and a confirm callback for a single button, the confirm one answers it;
        // with both buttons shown each callback answers the button of its place.
        if (!showNegative && positiveCallback instanceof CancelCallback && negativeCallback instanceof ConfirmCallback) {
            // For example, with showNegative false, a CancelCallback first and a ConfirmCallback
            // second, the two swap. The ConfirmCallback then answers the lone positive button, and
            // the CancelCallback sits in the negative slot, which has no button.
            ButtonCallback cancel = positiveCallback;
            positiveCallback = negativeCallback;
            negativeCallback = cancel;
        }
        // Passing null for the negative text when showNegative is false makes build leave that
        // button out. No box is added here, so the callbacks always get false.
        Dialog dialog = build(context, cancelable, title, message, positive, showNegative ? negative : null, false,
                handler(positiveCallback), handler(negativeCallback));
        // A touch outside closes the dialog only when both flags are true. A cancel by back or by
        // an outside touch calls neither callback.
        dialog.setCanceledOnTouchOutside(cancelable && cancelOutside);
        dialog.show();
    }

    /**
     * This form and the next three only hand on to show.
     */
    public static void showMessage(Context context, boolean cancelable, String title, String message, String positive, String negative,
                                   boolean cancelOutside, boolean showNegative, ButtonCallback positiveCallback, ButtonCallback negativeCallback) {
        show(context, cancelable, title, message, positive, negative, cancelOutside, showNegative, positiveCallback, negativeCallback);
    }

    public static void showAlertDialog(Context context, boolean cancelable, String title, String message, String positive, String negative,
                                       boolean cancelOutside, boolean showNegative, ButtonCallback positiveCallback, ButtonCallback negativeCallback) {
        show(context, cancelable, title, message, positive, negative, cancelOutside, showNegative, positiveCallback, negativeCallback);
    }

    public static void showConfirm(Context context, boolean cancelable, String title, String message, String positive, String negative,
                                   boolean cancelOutside, boolean showNegative, ButtonCallback positiveCallback, ButtonCallback negativeCallback) {
        show(context, cancelable, title, message, positive, negative, cancelOutside, showNegative, positiveCallback, negativeCallback);
    }

    public static void showConfirmDialog(Context context, boolean cancelable, String title, String message, String positive, String negative,
                                         boolean cancelOutside, boolean showNegative, ButtonCallback positiveCallback, ButtonCallback negativeCallback) {
        show(context, cancelable, title, message, positive, negative, cancelOutside, showNegative, positiveCallback, negativeCallback);
    }

    public static void show(Context context, boolean cancelable, String title, String message, String positive, String negative,
                            final ConfirmCallback positiveCallback, final NegativeCallback negativeCallback) {
        // The box is shown, and the positive callback's onConfirm(boolean) and the negative
        // callback's onNegative both receive its state.
        build(context, cancelable, title, message, positive, negative, true, handler(positiveCallback), new Handler() {
            @Override
            public void onButton(boolean checked) {
                if (negativeCallback != null) {
                    negativeCallback.onNegative(checked);
                }
            }
        }).show();
    }

    public static void showConfirm(Context context, boolean cancelable, String title, String message, String positive, String negative,
                                   final PositiveListener positiveListener, final NegativeListener negativeListener) {
        // positiveListener and negativeListener receive the box state as remember.
        build(context, cancelable, title, message, positive, negative, true, new Handler() {
            @Override
            public void onButton(boolean checked) {
                if (positiveListener != null) {
                    positiveListener.onClick(checked);
                }
            }
        }, new Handler() {
            @Override
            public void onButton(boolean checked) {
                if (negativeListener != null) {
                    negativeListener.onClick(checked);
                }
            }
        }).show();
    }

    public static void showOptionDialog(Context context, boolean cancelable, String title, String message, String positive, String negative,
                                        final PositiveCallback positiveCallback, final NegativeCallback negativeCallback) {
        build(context, cancelable, title, message, positive, negative, true, new Handler() {
            @Override
            public void onButton(boolean checked) {
                if (positiveCallback != null) {
                    positiveCallback.onPositive(checked);
                }
            }
        }, new Handler() {
            @Override
            public void onButton(boolean checked) {
                if (negativeCallback != null) {
                    negativeCallback.onNegative(checked);
                }
            }
        }).show();
    }

    /**
     * ok here is the box state, not the button; both callbacks get true when the box is ticked.
     */
    public static void showConfirmDialog(Context context, boolean cancelable, String title, String message, String positive, String negative,
                                         final OkCallback okCallback, final ChoiceCallback choiceCallback) {
        build(context, cancelable, title, message, positive, negative, true, new Handler() {
            @Override
            public void onButton(boolean checked) {
                if (okCallback != null) {
                    okCallback.onResult(checked);
                }
            }
        }, new Handler() {
            @Override
            public void onButton(boolean checked) {
                if (choiceCallback != null) {
                    choiceCallback.onResult(checked);
                }
            }
        }).show();
    }

    /**
     * Asks before mature content is opened; the action gets true only for the positive button.
     * Cancelling the dialog gives false.
     */
    public static void showMatureContentConfirm(Activity activity, final AsyncJob.AsyncResultAction<Boolean> action) {
        // There is no box, so checked is always false and unused; only the button slot decides
        // whether TRUE or FALSE is sent.
        Dialog dialog = build(activity, true, activity.getString(R.string.mature_content_title), activity.getString(R.string.mature_content_message),
                activity.getString(R.string.mature_content_confirm), activity.getString(R.string.mature_content_cancel), false,
                new Handler() {
                    @Override
                    public void onButton(boolean checked) {
                        action.onResult(Boolean.TRUE);
                    }
                }, new Handler() {
                    @Override
                    public void onButton(boolean checked) {
                        action.onResult(Boolean.FALSE);
                    }
                });
        // Back, or an outside touch where the dialog allows it, cancels the dialog and reports
        // FALSE. A button press dismisses rather than cancels, so the action gets a single result
        // per dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                action.onResult(Boolean.FALSE);
            }
        });
        dialog.show();
    }

    /**
     * The warning before a download over a metered network: proceed, decline, or open the
     * network settings. The dialog is returned unshown.
     */
    public static Dialog createNetworkDialog(Activity activity, final CancelCallback proceedCallback, final ConfirmCallback declineCallback,
                                             final SettingsCallback settingsCallback) {
        // The dialog is cancelable by default, and a cancel calls none of the three callbacks.
        // Proceed and decline run fire(false), so every ButtonCallback method runs with false;
        // settings runs onClick only.
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.network_dialog_title))
                .setMessage(activity.getString(R.string.network_dialog_message))
                .setPositiveButton(activity.getString(R.string.network_dialog_proceed), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (proceedCallback != null) {
                            proceedCallback.fire(false);
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.network_dialog_decline), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (declineCallback != null) {
                            declineCallback.fire(false);
                        }
                    }
                })
                .setNeutralButton(activity.getString(R.string.network_dialog_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (settingsCallback != null) {
                            settingsCallback.onClick();
                        }
                    }
                })
                .create();
    }

    /**
     * A null callback gives a Handler that does nothing, so build never needs its own null check.
     */
    private static Handler handler(final ButtonCallback callback) {
        return new Handler() {
            @Override
            public void onButton(boolean checked) {
                if (callback != null) {
                    callback.fire(checked);
                }
            }
        };
    }

    private static Dialog build(Context context, boolean cancelable, String title, String message, String positive, String negative,
                                boolean withCheckBox, final Handler positiveHandler, final Handler negativeHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title gives no title area.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // The message is set even when it is null or empty.
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // Final so the click listeners can capture it; it stays null when no box is wanted.
        final CheckBox checkBox;
        if (withCheckBox) {
            checkBox = new CheckBox(context);
            checkBox.setText(context.getString(R.string.do_not_show_again));
            builder.setView(checkBox);
        } else {
            checkBox = null;
        }
        // Without a positive text no positive button is added. A dialog with neither text has no
        // buttons and can close only by cancelling, when it is cancelable.
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The box is read at click time, so a tick made just before pressing counts.
                    positiveHandler.onButton(checkBox != null && checkBox.isChecked());
                }
            });
        }
        // A null or empty negative text leaves out the button, and negativeHandler then never
        // runs.
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    negativeHandler.onButton(checkBox != null && checkBox.isChecked());
                }
            });
        }
        // Returned unshown; each caller calls show itself, after setting touch or cancel behaviour
        // where needed.
        return builder.create();
    }
}
