/*
 * Builds RoboSpice request objects for the message service by joining path segments onto the base
 * URL from ApiUrls.getMessageUrl(). Each public method chooses a request class by response type.
 * It appends "app/" plus the app code, then the user segment if needed, then the resource, keys
 * and query parameters. It passes credentials and the device id from AppUtils to the request
 * constructor. User-scoped methods forward the app code, access token and token version. The
 * others pass null app code and token and a version of 0. The class keeps no state and only builds
 * requests; nothing here executes them.
 */
package melnevex.lib.ookbeeme.services.message;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.task.ApiUrls;
import melnevex.lib.AppUtils;

public class MeClientMessageAPIServices {
    private static final String PATH_NOTIFICATIONS = "/notifications/";
    private static final String PATH_MESSAGE = "/message";
    private static final String PATH_MESSAGES = "/messages";
    private static final String PATH_APP_MESSAGE = "/appmessage";
    private static final String PATH_SALASH = "/";
    private static final String PATH_QUESTION = "?";
    private static final String PATH_LOOK_NAM = ",";
    private static final String PATH_LIMIT = "?limit=";
    private static final String PATH_LENGTH = "&length=";
    private static final String PATH_APP_CODE = "app/";
    private static final String ACTION_MSG_UNREAD_COUNT = "/unreadcount";
    private static final String PATH_NEW_MAGAZINE_COUNT = "/newmessagecount";

    /**
     * No separator is added after this base, so "app/" and "sender/" are appended directly to
     * whatever it ends with.
     */
    private String getUrlapiPath() {
        return ApiUrls.getMessageUrl();
    }

    /**
     * Example: sender id "7" gives base + "sender/7"; the constant is declared further down, which
     * is legal for static fields used inside methods.
     */
    public SpringAndroidSpiceRequest<SenderCore> requestSender(String mSenderId) {
        return new SenderJsonRequest(getUrlapiPath() + ACTION_SENDER + mSenderId,
                null, null, 0, AppUtils.getDeviceId());
    }

    /**
     * Example: app "abc", keys "1" and "20", limit 10, autoDisplayOnly true gives base +
     * "app/abc/messages/1,20?limit=10&autoDisplayOnly=true"; the two keys are joined by a comma.
     */
    public SpringAndroidSpiceRequest<GetMessageCore> requestGetMessageInfo(String mAppCode, String mStartKey, String mEndKey, int limit, boolean autoDisplayOnly) {
        return new GetMessageJsonRequest(getUrlapiPath() + PATH_APP_CODE + mAppCode +
                PATH_MESSAGES + "/" + mStartKey + PATH_LOOK_NAM + mEndKey + PATH_LIMIT + limit + PATH_AND + PATH_AUTODISPLAY_ONLY + autoDisplayOnly, null, null, 0, AppUtils.getDeviceId());
    }

    /**
     * Same paging URL scoped to a user, e.g. base +
     * "app/abc/user/42/messages/1,20?limit=10&autoDisplayOnly=false".
     */
    public SpringAndroidSpiceRequest<GetMessageCore> requestGetUserMessageInfo(String mAppCode, String mOcId, String mAccessToken, String mStartKey, String mEndKey, int limit, int tokenVersion, boolean autoDisplayOnly) {
        return new GetMessageJsonRequest(getUrlapiPath() + PATH_APP_CODE + mAppCode + "/user/" + mOcId +
                PATH_MESSAGES + "/" + mStartKey + PATH_LOOK_NAM + mEndKey + PATH_LIMIT + limit + PATH_AND + PATH_AUTODISPLAY_ONLY + autoDisplayOnly, mAppCode, mAccessToken, tokenVersion, AppUtils.getDeviceId());
    }

    /**
     * Example: app "abc", last id 15 gives base + "app/abc/message/15/newmessagecount".
     */
    public SpringAndroidSpiceRequest<GetCountNewMessageCore> requestCountNewMessage(String mAppCode, int lastMessageId) {
        return new GetCountNewMessageJsonRequest(getUrlapiPath() + PATH_APP_CODE + mAppCode +
                PATH_MESSAGE + "/" + lastMessageId + PATH_NEW_MAGAZINE_COUNT, null, null, 0, AppUtils.getDeviceId());
    }

    public SpringAndroidSpiceRequest<GetCountNewMessageCore> requestUserCountNewMessage(String mAppCode, String mOcId, String mAccessToken, int lastMessageId, int tokenVersion) {
        return new GetCountNewMessageJsonRequest(getUrlapiPath() + PATH_APP_CODE + mAppCode + "/user/" + mOcId +
                PATH_MESSAGE + "/" + lastMessageId + PATH_NEW_MAGAZINE_COUNT, mAppCode, mAccessToken, tokenVersion, AppUtils.getDeviceId());
    }

    /**
     * Example: app "abc", user "42", message 5 gives base + "app/abc/user/42/message/5/read".
     */
    public SpringAndroidSpiceRequest<SubmitMessageReadCore> requestSubmitUserMessageRead(String mAppCode, String mOcId, String mAccessToken, int userMessageId, int tokenVersion) {
        return new SubmitMessageReadJsonRequest(getUrlapiPath() + PATH_APP_CODE + mAppCode + "/user/" + mOcId +
                PATH_MESSAGE + "/" + userMessageId + ACTION_SUBMIT_MESSAGEREAD, mAppCode, mAccessToken, tokenVersion, AppUtils.getDeviceId());
    }

    /**
     * Uses the literal user id 0 and the appmessage resource, e.g. base +
     * "app/abc/user/0/appmessage/5/read", while still sending the access token.
     */
    public SpringAndroidSpiceRequest<SubmitMessageReadCore> requestSubmitAppMessageRead(String mAppCode, String mAccessToken, int appMessageId, int tokenVersion) {
        return new SubmitMessageReadJsonRequest(getUrlapiPath() + PATH_APP_CODE + mAppCode +
                PATH_USER  + 0  +
                PATH_APP_MESSAGE + "/" + appMessageId + ACTION_SUBMIT_MESSAGEREAD, mAppCode, mAccessToken, tokenVersion, AppUtils.getDeviceId());
    }

    /**
     * Example: base + "app/abc/user/42/notifications/1,20?limit=10"; there is no autoDisplayOnly
     * parameter here.
     */
    public SpringAndroidSpiceRequest<GetNotificationsCore> requestGetUserNotificationsInfo(String mAppCode, String mOcId, String mAccessToken, String mStartKey, String mEndKey, int limit, int tokenVersion) {
        return new GetNotificationsInfoJsonRequest(getUrlapiPath() + PATH_APP_CODE + mAppCode + "/user/" + mOcId +
                PATH_NOTIFICATIONS + mStartKey + PATH_LOOK_NAM + mEndKey + PATH_LIMIT + limit, mAppCode, mAccessToken, tokenVersion, AppUtils.getDeviceId());
    }

    private static final String PATH_AFTER_ID = "?afterId=";
    private static final String ACTION_SUBMIT_MESSAGEREAD = "/read";
    private static final String PATH_USER = "/user/";
    private static final String PATH_AND = "&";
    private static final String ACTION_SENDER = "sender/";
    private static final String PATH_AUTODISPLAY_ONLY = "autoDisplayOnly=";
}
