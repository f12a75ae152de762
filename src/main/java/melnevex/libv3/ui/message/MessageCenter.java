/*
 * Holds a single static copy of the latest message list and its unread count, filled by
 * loadMessages and read by getMessages, findMessage and showMessages. markRead sends a read mark
 * and, on success, reloads through loadMessages, so the count always comes from the server's read
 * flags rather than local arithmetic. Every outcome of loadMessages and markRead, including
 * failures and skipped marks, ends in Listener.onMessagesChanged with the current count.
 * Notifications are fetched on each showNotifications call for a signed-in user and never stored.
 */
package melnevex.libv3.ui.message;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.ServiceSession;
import melnevex.lib.ookbeeme.services.message.GetMessageCore;
import melnevex.lib.ookbeeme.services.message.GetNotificationsCore;
import melnevex.lib.ookbeeme.services.message.MeClientMessageAPIServices;
import melnevex.lib.ookbeeme.services.message.MessageInfo;
import melnevex.lib.ookbeeme.services.message.NotificationsInfo;
import melnevex.lib.ookbeeme.services.message.SubmitMessageReadCore;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * The messages and notifications behind the drawer header's icons. Messages come through
 * MeClientMessageAPIServices: the user's own and the app's when signed in, the app's otherwise.
 * The unread ones are counted for the message badge; opening a message marks it read and follows
 * its link.
 */
public class MessageCenter {

    /**
     * Called once per loadMessages or markRead call with the stored unread count, whether the
     * request succeeded, failed or was skipped.
     */
    public interface Listener {
        void onMessagesChanged(int unreadCount);
    }

    /**
     * Sent as the same count argument with every message and notification request.
     */
    private static final int LIMIT = 50;
    private static final String ALL = "0";

    private static final MeClientMessageAPIServices services = new MeClientMessageAPIServices();
    /**
     * Replaced by a new list on each successful load rather than edited in place.
     */
    private static List<MessageInfo> messages = new ArrayList<MessageInfo>();
    private static int unreadCount;

    /**
     * Returns the shared list itself; a later load swaps in a new list, so callers must call again
     * to see it.
     */
    public static List<MessageInfo> getMessages() {
        return messages;
    }

    private static ServiceSession session() {
        return ServiceLocator.getInstance().getSession();
    }

    public static void loadMessages(SpiceManager spiceManager, final Listener listener) {
        ServiceSession session = session();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<GetMessageCore> request;
        // Signed-in users get their own messages through the request that carries user id and
        // access token; guests get the app's messages only.
        if (session.isLoggedIn()) {
            request = services.requestGetUserMessageInfo(AppConfig.APP_CODE, session.getUserId(), session.getApiClient().getAccessToken(), ALL, ALL, LIMIT, 0, false);
        } else {
            request = services.requestGetMessageInfo(AppConfig.APP_CODE, ALL, ALL, LIMIT, false);
        }
        spiceManager.execute(request, new RequestListener<GetMessageCore>() {
            @Override
            public void onRequestSuccess(GetMessageCore result) {
                // A null result, data or list counts as empty, so the stored list becomes empty
                // and the count 0.
                List<MessageInfo> list = new ArrayList<MessageInfo>();
                if (result != null && result.getData() != null && result.getData().getList() != null) {
                    list.addAll(result.getData().getList());
                }
                int unread = 0;
                for (MessageInfo message : list) {
                    if (!message.isRead()) {
                        unread++;
                    }
                }
                // List and count are replaced together before the listener hears of it, so
                // findMessage and the badge describe the same load.
                messages = list;
                unreadCount = unread;
                listener.onMessagesChanged(unreadCount);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // On failure the previous list and count stay, and the listener still receives the
                // last count.
                listener.onMessagesChanged(unreadCount);
            }
        });
    }

    /**
     * Only a signed-in user's messages can be marked; the list and the count are loaded again
     * afterwards.
     */
    public static void markRead(final SpiceManager spiceManager, MessageInfo message, final Listener listener) {
        ServiceSession session = session();
        // Guests and already read messages send nothing but still receive the current count.
        if (!session.isLoggedIn() || message.isRead()) {
            listener.onMessagesChanged(unreadCount);
            return;
        }
        spiceManager.execute(services.requestSubmitUserMessageRead(AppConfig.APP_CODE, session.getUserId(), session.getApiClient().getAccessToken(), message.getMessageId(), 0),
                new RequestListener<SubmitMessageReadCore>() {
                    @Override
                    public void onRequestSuccess(SubmitMessageReadCore result) {
                        // Reloads instead of lowering the count locally, so the badge follows the
                        // server's read flags.
                        loadMessages(spiceManager, listener);
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        listener.onMessagesChanged(unreadCount);
                    }
                });
    }

    public static MessageInfo findMessage(String messageId) {
        for (MessageInfo message : messages) {
            // Ids are compared as strings: the id "42" matches a message whose getMessageId()
            // gives 42.
            if (String.valueOf(message.getMessageId()).equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    /**
     * The message list; an unread message is marked with a dot.
     */
    public static void showMessages(final FragmentActivity activity, final SpiceManager spiceManager, final Listener listener) {
        // The dialog indexes this snapshot, so a tapped row maps to the message it showed even if
        // a reload replaces messages meanwhile.
        final List<MessageInfo> shown = new ArrayList<MessageInfo>(messages);
        String[] titles = new String[shown.size()];
        for (int i = 0; i < shown.size(); i++) {
            titles[i] = (shown.get(i).isRead() ? "" : "\u2022 ") + shown.get(i).getTitle();
        }
        new AlertDialog.Builder(activity)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMessage(activity, spiceManager, shown.get(which), listener);
                    }
                })
                .show();
    }

    public static void openMessage(FragmentActivity activity, SpiceManager spiceManager, MessageInfo message, Listener listener) {
        // The read mark is only queued here; the detail dialog and the link open without waiting
        // for it.
        markRead(spiceManager, message, listener);
        new AlertDialog.Builder(activity)
                .setTitle(message.getTitle())
                .setMessage(message.getMessage())
                .show();
        // The link opens only when it is non-empty, after the detail dialog is shown.
        if (!TextUtils.isEmpty(message.getLinkUrl())) {
            ShopLinkHandler.openLink(message.getLinkUrl(), message.getTitle(), null, 0, activity, spiceManager, 0, false);
        }
    }

    public static void showNotifications(final FragmentActivity activity, final SpiceManager spiceManager) {
        ServiceSession session = session();
        // Guests get neither a request nor a dialog.
        if (!session.isLoggedIn()) {
            return;
        }
        spiceManager.execute(services.requestGetUserNotificationsInfo(AppConfig.APP_CODE, session.getUserId(), session.getApiClient().getAccessToken(), ALL, ALL, LIMIT, 0),
                new RequestListener<GetNotificationsCore>() {
                    @Override
                    public void onRequestSuccess(GetNotificationsCore result) {
                        final List<NotificationsInfo> list = new ArrayList<NotificationsInfo>();
                        if (result != null && result.getData() != null && result.getData().getList() != null) {
                            list.addAll(result.getData().getList());
                        }
                        // An empty or missing list still shows the dialog, with no rows.
                        String[] titles = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            titles[i] = list.get(i).getTitle();
                        }
                        new AlertDialog.Builder(activity)
                                .setItems(titles, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Tapping a row with an empty link opens nothing.
                                        if (!TextUtils.isEmpty(list.get(which).getLinkUrl())) {
                                            ShopLinkHandler.openLink(list.get(which).getLinkUrl(), list.get(which).getTitle(), null, 0, activity, spiceManager, 0, false);
                                        }
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                    }
                });
    }
}
