/*
 * Keeps one shared list of the user's followed categories, publishers and authors. It also copies
 * each follow change into the follow flags of a cached widget tree. requestFollowInfo replaces the
 * whole list with the service result. addFollow and addFollowFromWidget build a GetUserFollowInfo
 * from an id shaped "<number>.<rest>" and hand it to updateFollow, which edits the list and then,
 * if a widget is set, flags the matching widget entry through markFollowInList. Callers share the
 * list and widget through the instance from getInstance, so setWidget has to come before follow
 * changes for any flags to be updated. Logged-in users also get follow opened/closed analytics
 * events.
 */
package melnevex.libv3.utilities;

import android.support.v4.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.GetUserFollowRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;

public class FollowManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static FollowManager instance = null;

    /* ------------------------------------------
    Followed
     */
    private List<GetUserFollowInfo> follows = new ArrayList<>();
    /**
     * Widget tree whose nested entries get their follow flag set by updateFollow; while it is
     * null, updateFollow only edits the list.
     */
    private WidgetInfo widget = null;
    private FragmentActivity activity;

    private FollowManager() {
    }

    public static FollowManager getInstance() {
        if (instance == null) {
            instance = new FollowManager();
        }
        return instance;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks for follow types 1 to 4, the type numbers addFollow maps to BookCategory,
     * MagazineCategory, Author and Publisher. The call runs through spiceManager without blocking,
     * so getFollows right after it still returns the old list. A failure or a null result leaves
     * the current list as it is.
     */
    public void requestFollowInfo(final SpiceManager spiceManager) {
        List<Byte> followTypes = new ArrayList<>();
        followTypes.add(0, (byte) 1);
        followTypes.add(1, (byte) 2);
        followTypes.add(2, (byte) 3);
        followTypes.add(3, (byte) 4);
        spiceManager.execute(ObServiceContext.getInstance().requestGetUserFollowInfo(followTypes), new RequestListener<GetUserFollowRequestResult>() {
            @Override
            public void onRequestSuccess(GetUserFollowRequestResult s) {
                handleResult(s);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleResult(GetUserFollowRequestResult result) {
                if (result != null && result.getResult() != null) {
                    // Swaps in the result list as a whole, so local changes made before the
                    // response arrives are not kept.
                    FollowManager.this.setFollows(result.getResult());
                }
            }
        });
    }

    /**
     * Keeps the given list object itself; updateFollow and clearFollows later change that same
     * list in place.
     */
    public void setFollows(List<GetUserFollowInfo> follows) {
        this.follows = follows;
    }

    public List<GetUserFollowInfo> getFollows() {
        return follows;
    }

    public void setWidget(WidgetInfo widget) {
        this.widget = widget;
    }

    public WidgetInfo getWidget() {
        return widget;
    }

    /**
     * cloudId is the text before the first dot of code. For example, code "123.x" with id 3
     * becomes "123.Author", with Id 123 and type 3. An id other than 1 to 4 keeps the given code
     * unchanged.
     */
    public void addFollow(int id, int contentType, String code, String name, boolean isFollow) {
        GetUserFollowInfo followInfo = new GetUserFollowInfo();
        String cloudId = code.substring(0, code.indexOf("."));
        if (id == 1) {
            code = String.format("%s.BookCategory", cloudId);
        } else if (id == 2) {
            code = String.format("%s.MagazineCategory", cloudId);
        } else if (id == 4) {
            code = String.format("%s.Publisher", cloudId);
        } else if (id == 3) {
            code = String.format("%s.Author", cloudId);
        }
        followInfo.setCode(code);
        // The parse comes before any state change, so a non-numeric prefix returns early and
        // leaves both the list and the widget untouched.
        try {
            followInfo.setId(Integer.parseInt(cloudId));
        } catch (NumberFormatException nfe) {
            return;
        }
        followInfo.setName(name);
        followInfo.setType(id);
        updateFollow(
            followInfo,
            contentType,
            isFollow
        );
    }

    public void addFollowFromWidget(
        WidgetInfo widgetInfo,
        int contentType,
        boolean isPublisher,
        boolean isFollow,
        int position
    ) {
        // Nothing happens without a widget, even though the list update in updateFollow does not
        // need one.
        if (this.widget != null) {
            GetUserFollowInfo followInfo = new GetUserFollowInfo();
            String tempId = widgetInfo.getId();
            tempId = tempId.substring(0, tempId.indexOf("."));
            String code;
            int type;
            // Picks the type from the flags. A publisher gives 4. Otherwise a BOOK content type
            // gives 1 and any other content type gives 2. For example, id "77.x", not a publisher,
            // BOOK gives "77.BookCategory" with type 1.
            if (isPublisher) {
                code = String.format("%s.Publisher", tempId);
                type = 4;
            } else {
                if (contentType == ContentType.BOOK.getIntValue()) {
                    code = String.format("%s.BookCategory", tempId);
                    type = 1;
                } else {
                    code = String.format("%s.MagazineCategory", tempId);
                    type = 2;
                }
            }
            followInfo.setCode(code);
            // Unlike addFollow, this parse is not caught, so a non-numeric prefix throws
            // NumberFormatException to the caller.
            followInfo.setId(Integer.parseInt(tempId));
            followInfo.setName(widgetInfo.getTitle());
            followInfo.setType(type);
            updateFollow(followInfo, contentType, isFollow);
        }


    }

    /**
     * Unfollowing removes the first entry whose code is equal; following appends the item. When a
     * widget is set, type 4 is searched in sublist 0 and then sublist 1. Any other type picks one
     * sublist by content type: BOOK gives 0, anything else gives 1.
     */
    public void updateFollow(GetUserFollowInfo item, int contentType, boolean isFollow) {
        if (!isFollow) {
            for (int i = 0; i < follows.size(); i++) {
                if (follows.get(i).getCode().equals(item.getCode())) {
                    follows.remove(i);
                    // Stopping after the first match removes only one entry and avoids walking the
                    // list after its indices have shifted.
                    break;
                }
            }
        } else {
            follows.add(item);
        }
        if (this.widget != null) {
            if (item.getType() == 4) {
                List<WidgetInfo> authors = this.widget.getSubListSubwidgets().get(0).getSubListSubwidgets();
                // The second sublist is searched only when the first holds no match.
                if (!markFollowInList(authors, item, isFollow)) {
                    authors = this.widget.getSubListSubwidgets().get(1).getSubListSubwidgets();
                    markFollowInList(authors, item, isFollow);
                }

            } else {
                List<WidgetInfo> categories;
                if (contentType == ContentType.BOOK.getIntValue()) {
                    categories = this.widget.getSubListSubwidgets().get(0).getSubListSubwidgets();
                } else {
                    categories = this.widget.getSubListSubwidgets().get(1).getSubListSubwidgets();
                }
                markFollowInList(categories, item, isFollow);
            }
        }
    }

    /**
     * An entry matches when its id text before the first dot equals item's id and its full id
     * contains the lower-case tag for item's type. For example, type 4 with id 55 matches
     * "55.publisher" but not "55.author". A type outside 1 to 4 leaves the tag empty, which every
     * id contains, so then only the number is compared. Returns true after flagging the first
     * match.
     */
    private boolean markFollowInList(List<WidgetInfo> list, GetUserFollowInfo item, boolean isFollow) {
        String contentCode = "";
        if (item.getType() == 3) {
            contentCode = "author";
        } else if (item.getType() == 4) {
            contentCode = "publisher";
        } else if (item.getType() == 1) {
            contentCode = "categories_book";
        } else if (item.getType() == 2) {
            contentCode = "categories_magazine";
        }
        // The comparison is on text, so id 55 becomes "55"; an entry "055.publisher" would not
        // match.
        String cloudId = String.valueOf(item.getId());
        for (int i = 0; i < list.size(); i++) {
            String tempId = list.get(i).getId();
            tempId = tempId.substring(0, tempId.indexOf("."));
            if (tempId.equals(cloudId) && list.get(i).getId().contains(contentCode)) {
                list.get(i).setIsFollow(isFollow);
                return true;
            }
        }
        // Also look in the nested entries of the first item
        if (list.isEmpty() || list.get(0).getSubListSubwidgets() == null) {
            return false;
        }
        // Only the nested entries of the first element are searched, and only one level deep.
        List<WidgetInfo> subList = list.get(0).getSubListSubwidgets();
        for (int i = 0; i < subList.size(); i++) {
            String tempId = subList.get(i).getId();
            tempId = tempId.substring(0, tempId.indexOf("."));
            if (tempId.equals(cloudId) && subList.get(i).getId().contains(contentCode)) {
                subList.get(i).setIsFollow(isFollow);
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the list in place, so a list a caller got earlier from getFollows is emptied too;
     * widget flags stay as they are.
     */
    public void clearFollows() {
        if (this.follows != null) {
            this.follows.clear();
        }
    }

    /**
     * Sends the event only while the session is logged in; the event carries no extra data.
     */
    public void trackFollowOpened() {
        if(ServiceLocator.getInstance().getSession().isLoggedIn()) {
            AnalyticsNotifier.getInstance().notifyEvent(new AnalyticEvent(AnalyticEvent.FOLLOW_OPENED, null));
        }
    }

    /**
     * Same login check as trackFollowOpened, with the closed event.
     */
    public void trackFollowClosed() {
        if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
            AnalyticsNotifier.getInstance().notifyEvent(new AnalyticEvent(AnalyticEvent.FOLLOW_CLOSED, null));
        }
    }


}
