package melnevex.lib.ui.custom.popup;

/**
 * Titles and types of the ActionPopup entries. The listeners compare an item's title or type with
 * these to tell entries with the same id apart.
 */
public class ActionType {
    // item types
    public static final String PRIMARY = "primary";
    public static final String GROUP = "group";

    // entry labels
    public static final String LABEL_LOGIN_TO_BUY = "Login to buy";
    public static final String LABEL_BUY = "Buy";
    public static final String LABEL_PLAY = "Play";
    public static final String LABEL_PLAYING = "Playing";
    public static final String LABEL_ADD_TO_SHELF = "Add to shelf";
    public static final String LABEL_MOVE_TO_SHELF = "Move to shelf";
    public static final String LABEL_ARTIST = "Artist";
    public static final String LABEL_SHARE = "Share";
    public static final String LABEL_WISHLIST = "Add to wishlist";
    public static final String LABEL_FOLLOW = "Follow";

    // the plain buy entry of a guest
    public static final String DEFAULT_TITLE = LABEL_LOGIN_TO_BUY;

    // titles of the content entry
    public static final String TYPE_BOOK = "Read free";
    public static final String TYPE_AUDIO = "Listen free";
    public static final String TYPE_NEWSPAPER = "Read this issue free";
    public static final String TYPE_MAGAZINE = "Issues";
    public static final String TYPE_DEFAULT = "Details";

    // titles of the account entry
    public static final String TYPE_GUEST = LABEL_LOGIN_TO_BUY;
    public static final String TYPE_PREMIUM = LABEL_BUY;
    public static final String TYPE_LANGUAGE = LABEL_BUY;
    public static final String TYPE_NONE = "Get";
}
