/*
 * Builds the list of popup menu ActionItems from the content type, the login flag and whether a
 * reading list exists. The list always starts with a header item and ends with a home item that
 * holds six sub-items: settings, share, rate, help, feedback and about. A type item and an account
 * item may sit between them. Both are built on every call even when they are not added. The
 * account item reads the current language from ShopStateHolder and the login state from
 * ServiceLocator, so for most content types those must be available before buildMenuItems runs.
 */
package melnevex.libv3.ui.feature;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ui.custom.popup.ActionItem;
import melnevex.lib.ui.custom.popup.ActionType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;

public class MenuItemBuilder {

    /**
     * Resulting lists: a guest who is not on SKILLLANE gets header, type, account and home. A
     * guest on SKILLLANE gets header and home. A logged-in user on MAGAZINE or NEWSPAPER gets
     * header, type and home. Any other logged-in user gets header and home.
     */
    public static List<ActionItem> buildMenuItems(Context c, int contentType, boolean isLoggedIn, boolean hasReadingList) {
        Resources res = c.getResources();
        ActionItem typeItem = createTypeItem(hasReadingList, contentType, res);
        ActionItem accountItem = createAccountItem(contentType, res);
        ActionItem headerItem = createHeaderItem(res, contentType, isLoggedIn);
        List<ActionItem> items = new ArrayList<>();

        items.add(headerItem);
        if (!isLoggedIn) {
            if (contentType != ContentType.SKILLLANE.getIntValue()) {
                items.add(typeItem); //Add Type Item
                items.add(accountItem); //Add Account Item
            }
        } else {
            if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue())
                items.add(typeItem); //Add Type Item
        }
        items.add(createDefaultItems(res)); //Add Default Items
        return items;
    }

    /**
     * A logged-in user gets id 14 with the audio title for AUDIO, or id 13 with the SKILLLANE or
     * default title. A guest gets id 5 and the guest title. All headers share one icon.
     */
    private static ActionItem createHeaderItem(Resources res, int contentType, boolean isLoggedIn) {
        int headerId;
        String headerTitle;
        if (isLoggedIn) {
            headerId = 13;
            if (contentType == ContentType.AUDIO.getIntValue()) {
                headerTitle = res.getString(ResourceIds.StringIds.AUDIO_HEADER_TEXT);
                headerId = 14;
            } else if (contentType == ContentType.SKILLLANE.getIntValue())
                headerTitle = res.getString(ResourceIds.StringIds.SKILLLANE_HEADER_TEXT);
            else
                headerTitle = res.getString(ResourceIds.StringIds.DEFAULT_HEADER_TEXT);
        } else {
            headerId = 5;
            headerTitle = res.getString(ResourceIds.StringIds.GUEST_HEADER_TEXT);
        }
        return new ActionItem(headerId, headerTitle, res.getDrawable(ResourceIds.DrawableIds.HEADER_ICON));
    }

    /**
     * Returns a single home item with id 1 whose sub-items keep this fixed order. Settings uses id
     * -1, and the others use 7, 8, 9, 10 and 15.
     */
    private static ActionItem createDefaultItems(Resources res) {
        ActionItem mainHome = new ActionItem(1, res.getString(ResourceIds.StringIds.MENU_HOME_TEXT), res.getDrawable(ResourceIds.DrawableIds.MENU_HOME_ICON));
        ActionItem settingsItem = new ActionItem(-1, res.getString(ResourceIds.StringIds.MENU_SETTINGS_TEXT), res.getDrawable(ResourceIds.DrawableIds.MENU_SETTINGS_ICON));
        ActionItem shareItem = new ActionItem(7, res.getString(ResourceIds.StringIds.MENU_SHARE_TEXT), res.getDrawable(ResourceIds.DrawableIds.MENU_SHARE_ICON));
        ActionItem rateItem = new ActionItem(8, res.getString(ResourceIds.StringIds.MENU_RATE_TEXT), res.getDrawable(ResourceIds.DrawableIds.MENU_RATE_ICON));
        ActionItem helpItem = new ActionItem(9, res.getString(ResourceIds.StringIds.MENU_HELP_TEXT), res.getDrawable(ResourceIds.DrawableIds.MENU_HELP_ICON));
        ActionItem feedbackItem = new ActionItem(10, res.getString(ResourceIds.StringIds.MENU_FEEDBACK_TEXT), res.getDrawable(ResourceIds.DrawableIds.MENU_FEEDBACK_ICON));
        ActionItem aboutItem = new ActionItem(15, res.getString(ResourceIds.StringIds.MENU_ABOUT_TEXT), res.getDrawable(ResourceIds.DrawableIds.MENU_ABOUT_ICON));
        List<ActionItem> items = new ArrayList<>();

        items.add(settingsItem);
        items.add(shareItem);
        items.add(rateItem);
        items.add(helpItem);
        items.add(feedbackItem);
        items.add(aboutItem);
        mainHome.setSubItems(items);
        return mainHome;
    }

    /**
     * The title depends on two things. When there is a reading list and the type is not
     * DISNEYBOOK, MAGAZINE or NEWSPAPER gives TYPE_NEWSPAPER, AUDIO gives TYPE_AUDIO and any other
     * type gives TYPE_BOOK. Otherwise MAGAZINE or NEWSPAPER gives TYPE_MAGAZINE and any other type
     * gives TYPE_DEFAULT. Example: MAGAZINE with a reading list gives TYPE_NEWSPAPER.
     */
    private static ActionItem createTypeItem(boolean hasReadingList, int contentType, Resources res) {
        String typeHeaderTitle;
        if (hasReadingList && contentType != ContentType.DISNEYBOOK.getIntValue()) {
            if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue())
                typeHeaderTitle = ActionType.TYPE_NEWSPAPER;
            else if (contentType == ContentType.AUDIO.getIntValue())
                typeHeaderTitle = ActionType.TYPE_AUDIO;
            else
                typeHeaderTitle = ActionType.TYPE_BOOK;
        } else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue())
            typeHeaderTitle = ActionType.TYPE_MAGAZINE;
        else
            typeHeaderTitle = ActionType.TYPE_DEFAULT;

        return new ActionItem(0, typeHeaderTitle, res.getDrawable(ResourceIds.DrawableIds.TYPE_ICON));
    }

    /**
     * DISNEYBOOK and NOVEL return TYPE_NONE without touching either singleton. For any other type,
     * a language match is checked before login, so it wins. The login state here comes from the
     * account manager, not from the isLoggedIn argument of buildMenuItems.
     */
    private static ActionItem createAccountItem(int contentType, Resources res) {
        String headerTitle;
        if (contentType == ContentType.DISNEYBOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
            headerTitle = ActionType.TYPE_NONE;
        } else {
            String currentLanguage = ShopStateHolder.getInstance().getCallback().getLanguage();
            if (currentLanguage.equals(res.getString(ResourceIds.StringIds.LANGUAGE_TEXT)))
                headerTitle = ActionType.TYPE_LANGUAGE;
            else if (ServiceLocator.getInstance().getAccountManager().isLoggedIn())
                headerTitle = ActionType.TYPE_PREMIUM;
            else
                headerTitle = ActionType.TYPE_GUEST;
        }
        return new ActionItem(3, headerTitle, res.getDrawable(ResourceIds.DrawableIds.ACCOUNT_ICON));
    }
}
