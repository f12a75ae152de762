/*
 * Routes URLs that carry url and hint query parameters to a screen for their content. handleUrl
 * maps the hint text to one of two hint constants, and routeUrl passes it to routeByHint.
 * routeByHint then opens a detail activity or shows a dialog fragment for SKILLLANE content.
 * Before routing, routeUrl can ask the user about library sync when prompt sync is enabled, and
 * the answer updates the stored sync flags.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;
import melnevex.libv3.ui.skilllane2.SkillLaneLinkFragment;

/**
 * Utility for handle generic url
 */
public final class UrlRouter {

    /**
     * Sentinel that handleUrl keeps when the hint text matches neither known value; in that case
     * no routing happens.
     */
    public static final int NO_MATCH = -404;
    public static final int HINT_SKILLLANE = 801;
    public static final int HINT_WIDGET_SKILLLANE = 802;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetained {
    }


    /**
     * Any hint other than the two constants is ignored.
     */
    private static void routeByHint(FragmentActivity activity, int hint, String url, String title, int type) {
        if (hint == HINT_SKILLLANE) {
            openDetailActivity(activity, url, title, type);
        } else if (hint == HINT_WIDGET_SKILLLANE) {
            showDialogFragment(activity, url, title, type);
        }
    }

    /**
     * Only SKILLLANE content opens the detail activity, with url and title passed in the
     * LINK_URL_KEY and DETAIL_TITLE_KEY extras; any other type shows a toast instead.
     */
    private static void openDetailActivity(Context context, String url, String title, int type) {
        if (type == ContentType.SKILLLANE.getIntValue()) {
            Intent skillLaneIntent = new Intent(context, SkillLaneDetailActivity.class);
            skillLaneIntent.putExtra("LINK_URL_KEY", url);
            skillLaneIntent.putExtra("DETAIL_TITLE_KEY", title);
            context.startActivity(skillLaneIntent);
        } else {
            Toast.makeText(context, "Implement me at ObURLControlServiceV4.class (line 54) ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The title doubles as the fragment manager tag; for non-SKILLLANE types no fragment is made
     * and only a debug log is written.
     */
    private static void showDialogFragment(FragmentActivity fragmentActivity, String url, String title, int type) {
        DialogFragment fragment = null;
        if (type == ContentType.SKILLLANE.getIntValue()) {
            fragment = SkillLaneLinkFragment
                    .newInstance(url, title);
        }
        if (fragment != null) {
            fragment.show(fragmentActivity.getSupportFragmentManager(), title);
        } else {
            Log.d(UrlRouter.class.getName(), "DialogFragment is null maybe type not matched");
        }
    }

    /**
     * Both url and hint must be present. Example: "?hint=widget.skilllane&url=..." yields
     * HINT_WIDGET_SKILLLANE with type SKILLLANE, an empty title and no sync prompt, so the dialog
     * fragment is shown directly.
     */
    public static void handleUrl(String urlWithGenericHint, FragmentActivity fragmentActivity) {
        Uri uri = Uri.parse(urlWithGenericHint);
        int routedHint = NO_MATCH;
        ContentType currentType = ContentType.SKILLLANE;
        if (uri.getQueryParameter("url") != null && uri.getQueryParameter("hint") != null) {

            final String hint = uri.getQueryParameter("hint");
            // hint=widget.skilllane
            if (TextUtils.equals(hint, "widget.skilllane")) {
                currentType = ContentType.SKILLLANE;
                routedHint = HINT_WIDGET_SKILLLANE;
            } else if (TextUtils.equals(hint, "skilllane")) {
                currentType = ContentType.SKILLLANE;
                routedHint = HINT_SKILLLANE;
            }
            if (routedHint != NO_MATCH) {
                // Something match
                routeUrl(fragmentActivity, routedHint, uri.getQueryParameter("url"), "", currentType.getIntValue(), false);
            }
        }
    }

    /**
     * Routes immediately when showDialogToSync is false or prompt sync is disabled; otherwise
     * routing waits on the confirm dialog's callbacks.
     */
    public static void routeUrl(final FragmentActivity activity, final int hint,
                                final String url, final String title, final int type,
                                boolean showDialogToSync) {
        if (!showDialogToSync) {
            routeByHint(activity, hint, url, title, type);
        } else {
            boolean needToSync = LibrarySyncHelper.isPromptSyncEnabled(activity);
            if (needToSync) {
                Context context = orDefaultContext(activity);
                Resources resources = context.getResources();
                // The OkCallback path routes to the content, while the ChoiceCallback path
                // requests a library sync and posts a LIBRARY_SYNC event without routing. In both
                // paths a true result clears the prompt flag, so later calls skip this dialog.
                ConfirmDialogs.showConfirmDialog(activity, true, resources.getString(ResourceIds.StringIds.sync_dialog_title), resources.getString(ResourceIds.StringIds.sync_dialog_message),
                        resources.getString(ResourceIds.StringIds.sync_dialog_positive), resources.getString(ResourceIds.StringIds.sync_dialog_negative),
                        new ConfirmDialogs.OkCallback() {
                            @Override
                            public void onResult(boolean ok) {
                                if (ok) {
                                    clearFlag(orDefaultContext(activity));
                                }
                                routeByHint(activity, hint, url, title, type);
                            }
                        },
                        new ConfirmDialogs.ChoiceCallback() {
                            @Override
                            public void onResult(boolean ok) {
                                if (ok) {
                                    clearFlag(orDefaultContext(activity));
                                }
                                // Runs whatever the result value, so this path always marks a sync
                                // as requested.
                                LibrarySyncHelper.setSyncRequested(orDefaultContext(activity), true);
                                AnalyticsNotifier.getInstance().notifyEvent(new AnalyticEvent(AnalyticEvent.LIBRARY_SYNC, null));
                            }
                        });
            } else {
                routeByHint(activity, hint, url, title, type);
            }
        }
    }

    /**
     * Falls back to the FragmentTabs.instance static when the given context is null.
     */
    private static Context orDefaultContext(Context context) {
        if (context == null) {
            return FragmentTabs.instance;
        }
        return context;
    }

    /**
     * Turns prompt sync off, so routeUrl routes straight away on later calls.
     */
    private static void clearFlag(Context context) {
        LibrarySyncHelper.setPromptSyncEnabled(context, false);
    }


}
