package melnevex.libv3.ui.topseller;

import melnevex.lib.data.type.ContentType;

/**
 * Which parts of the detail screen an item of one content type offers: the wish-list tab, chat,
 * the free-with-membership check, bundled issues, favorite, the follow sections and the author's
 * follow row. Owning the item turns the wish-list part off through setWishEnabled(false).
 */
public class ShowDetailActionListener {

    private boolean wishEnabled = true;
    private boolean chatEnabled = true;
    private boolean freeCheckEnabled = true;
    private boolean bundleEnabled = false;
    private boolean favoriteVisible = true;
    private boolean followSectionVisible = true;
    private boolean authorFollowVisible = true;

    /**
     * Magazines and newspapers have issue bundles and no author; audiobooks and courses have no
     * chat; Disney books have no free-with-membership check.
     */
    public ShowDetailActionListener withSortType(int contentType) {
        boolean periodical = contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue();
        bundleEnabled = periodical;
        authorFollowVisible = !periodical;
        chatEnabled = contentType != ContentType.AUDIO.getIntValue() && contentType != ContentType.SKILLLANE.getIntValue();
        freeCheckEnabled = contentType != ContentType.DISNEYBOOK.getIntValue();
        return this;
    }

    public boolean isWishEnabled() {
        return wishEnabled;
    }

    public void setWishEnabled(boolean enabled) {
        wishEnabled = enabled;
    }

    // free-with-membership check
    public boolean d() {
        return freeCheckEnabled;
    }

    public boolean isBundleEnabled() {
        return bundleEnabled;
    }

    public boolean isChatVisible() {
        return chatEnabled;
    }

    public boolean isFavoriteVisible() {
        return favoriteVisible;
    }

    public boolean isFollowSectionVisible() {
        return followSectionVisible;
    }

    public boolean isFirstTabVisible() {
        return wishEnabled;
    }

    public boolean isAuthorFollowVisible() {
        return authorFollowVisible;
    }
}
