/*
 * Gathers into one base class every event the detail views and dialogs can report; each on...
 * method is empty, so a screen subclasses this and overrides only what it handles. A second group
 * of methods carries the names the views call, and most of them pass straight on to one on...
 * callback, so an event reaches the screen's override through either name. A few of those
 * view-side methods lead nowhere and stay empty unless overridden. If a subclass overrides a
 * view-side method without calling super, its target callback no longer runs for that path.
 */
package melnevex.libv3;

import android.view.View;

import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Listener of the detail views and dialogs (Showdetailebook, ReviewDialog, ItemActionDialog...).
 * Every callback does nothing unless a screen overrides it.
 */
public abstract class AudioDetailCallback {

    /**
     * Reached through onFirstTabClicked.
     */
    public void onAddWishlist() {
    }

    public void onAudioClicked() {
    }

    /**
     * This view, link, name and position signature is shared by the other click, follow and widget
     * callbacks below.
     */
    public void onAuthorClick(View view, String link, String name, int position) {
    }

    public void onBackRequested() {
    }

    public void onBannerSelected(String link, String title, int position) {
    }

    public void onBookClick(BookInfo bookInfo, int position) {
    }

    public void onBookSelected(BookInfo bookInfo, int position) {
    }

    /**
     * Also reached through onBuyButtonClicked, so one override handles a buy tap under both names.
     */
    public void onBuyClicked() {
    }

    /**
     * Also reached through onCartButtonClicked.
     */
    public void onCartClicked() {
    }

    public void onCartRequested() {
    }

    public void onCategoryClick(View view, String link, String name, int position) {
    }

    public void onCloseRequested() {
    }

    public void onContentLoaded() {
    }

    public void onCouponRequested() {
    }

    public void onCoverClick(View view, String link, String name, int position) {
    }

    public void onUnfollowPublisher(View view, String link, String name, int position) {
    }

    public void onDownloadRequested() {
    }

    public void onEmailSubmitted(String email, boolean remember) {
    }

    public void onExtraAction() {
    }

    public void onFollowAuthor(View view, String link, String name, int position) {
    }

    public void onFollowBookCategory(View view, String link, String name, int position) {
    }

    public void onHelpRequested() {
    }

    public void onHomeRequested() {
    }

    public void onItemSelected(int position, int type) {
    }

    public void onLibraryRequested() {
    }

    public void onUnfollowBookCategory(View view, String link, String name, int position) {
    }

    public void onLinkClicked(int layoutId) {
    }

    public void onLinkSelected(String link) {
    }

    /**
     * Reached through loadMore, which passes offset and sortType unchanged.
     */
    public void onLoadMoreChat(int offset, int sortType) {
    }

    public void onLoginRequested() {
    }

    public void onLogoutRequested() {
    }

    public void onMoreClick(View view, String link, String name, int position) {
    }

    /**
     * Reached through onNoteClicked.
     */
    public void onMoreOptionsClicked() {
    }

    public void onNotificationRequested() {
    }

    /**
     * Reached through onShareClicked, not through any of the onShare... callbacks.
     */
    public void onOpenMelnevexMe() {
    }

    public void onOpenUrl(String url, boolean external) {
    }

    public void onPageSelected(int position, int count) {
    }

    public void onPaymentClicked() {
    }

    public void onPaymentRequested() {
    }

    public void onPriceClick(View view, String link, String name, int position) {
    }

    public void onProfileRequested() {
    }

    public void onPublisherClick(View view, String link, String name, int position) {
    }

    public void onPurchaseCompleted() {
    }

    public void onPurchased() {
    }

    public void onRatingClick(View view, String link, String name, int position) {
    }

    public void onReadClicked() {
    }

    public void onRefresh() {
    }

    /**
     * Reached through onAttached, so it runs each time a view reports it is attached.
     */
    public void onRefreshChat() {
    }

    public void onRegisterRequested() {
    }

    /**
     * Reached through onSecondTabClicked.
     */
    public void onRemoveWishlist() {
    }

    public void onUnfollowAuthor(View view, String link, String name, int position) {
    }

    public void onSearchRequested() {
    }

    public void onSettingsRequested() {
    }

    /**
     * Reached through onShareIconClicked.
     */
    public void onShareChooser() {
    }

    public void onShareFacebook() {
    }

    public void onShareLine() {
    }

    public void onShareRequested() {
    }

    public void onShareSms() {
    }

    public void onShareTwitter() {
    }

    public void onShowAuthors() {
    }

    public void onShowCart() {
    }

    public void onShowCategories() {
    }

    public void onShowFreeContent() {
    }

    public void onShowHome() {
    }

    public void onShowIssueList() {
    }

    public void onShowLibrary() {
    }

    public void onShowMagazineIssues() {
    }

    public void onShowNewReleases() {
    }

    public void onShowNotifications() {
    }

    public void onShowParentBundle() {
    }

    public void onShowProfile() {
    }

    public void onShowPromotions() {
    }

    public void onShowPublishers() {
    }

    public void onShowRecommended() {
    }

    public void onShowSearch() {
    }

    public void onShowSettings() {
    }

    public void onShowTopSellers() {
    }

    public void onShowWishlist() {
    }

    /**
     * Reached through postComment, with message and isSocial passed as given.
     */
    public void onSubmitChat(String message, boolean isSocial) {
    }

    /**
     * Reached through submitReview, which passes title, body and rating unchanged.
     */
    public void onSubmitReview(String title, String body, int rating) {
    }

    public void onSyncRequested() {
    }

    public void onTabSelected(int index) {
    }

    public void onTagSelected(int index) {
    }

    public void onTitleClick(View view, String link, String name, int position) {
    }

    public void onTopUpRequested() {
    }

    public void onTransferRequested(String code, String title, int contentType) {
    }

    public void onFollowPublisher(View view, String link, String name, int position) {
    }

    public void onFollowMagazineCategory(View view, String link, String name, int position) {
    }

    public void onUnfollowMagazineCategory(View view, String link, String name, int position) {
    }

    public void onUrlClick(String link) {
    }

    public void onWidgetBannerClicked(View view, String link, String name, int position) {
    }

    /**
     * Three widget callbacks take a WidgetInfo and a position, and none of the forwarders in this
     * class calls any of them.
     */
    public void onWidgetClick(WidgetInfo widget, int position) {
    }

    public void onWidgetClicked(WidgetInfo widget, int position) {
    }

    public void onWidgetHeaderClicked(View view, String link, String name, int position) {
    }

    public void onWidgetIconClicked(View view, String link, String name, int position) {
    }

    public void onWidgetInfoClicked(View view, String link, String name, int position) {
    }

    public void onWidgetItemClicked(View view, String link, String name, int position) {
    }

    public void onWidgetMoreClicked(View view, String link, String name, int position) {
    }

    public void onWidgetSelected(WidgetInfo widget, int position) {
    }

    public void onWidgetShareClicked(View view, String link, String name, int position) {
    }

    public void onWidgetTitleClicked(View view, String link, String name, int position) {
    }

    public void onWriteReview() {
    }

    public void openItem(String link) {
    }

    // The views call these names; each leads to the callback the screens override.

    public void submitReview(String title, String body, int rating) {
        // If a subclass overrides submitReview without calling super, onSubmitReview no longer
        // runs for reviews sent through this name.
        onSubmitReview(title, body, rating);
    }

    public void postComment(String message, boolean isSocial) {
        onSubmitChat(message, isSocial);
    }

    public void loadMore(int offset, int sortType) {
        onLoadMoreChat(offset, sortType);
    }

    public void openSection(int layoutId) {
        // Hands the layout id to onLinkClicked unchanged.
        onLinkClicked(layoutId);
    }

    public void followBookCategory(View view, String link, String name, int position) {
        // Each follow or unfollow forwarder calls the callback of the same kind with its four
        // arguments as given; for example, followAuthor(v, l, n, 3) runs onFollowAuthor(v, l, n,
        // 3).
        onFollowBookCategory(view, link, name, position);
    }

    public void unfollowBookCategory(View view, String link, String name, int position) {
        onUnfollowBookCategory(view, link, name, position);
    }

    public void followMagazineCategory(View view, String link, String name, int position) {
        onFollowMagazineCategory(view, link, name, position);
    }

    public void unfollowMagazineCategory(View view, String link, String name, int position) {
        onUnfollowMagazineCategory(view, link, name, position);
    }

    public void followAuthor(View view, String link, String name, int position) {
        onFollowAuthor(view, link, name, position);
    }

    public void unfollowAuthor(View view, String link, String name, int position) {
        onUnfollowAuthor(view, link, name, position);
    }

    public void followPublisher(View view, String link, String name, int position) {
        onFollowPublisher(view, link, name, position);
    }

    public void unfollowPublisher(View view, String link, String name, int position) {
        onUnfollowPublisher(view, link, name, position);
    }

    public void onBuyButtonClicked() {
        onBuyClicked();
    }

    public void onCartButtonClicked() {
        onCartClicked();
    }

    public void onShareClicked() {
        // A share tap reaches onOpenMelnevexMe; onShareRequested and the onShare... callbacks do
        // not run from here.
        onOpenMelnevexMe();
    }

    public void onShareIconClicked() {
        // The share icon goes to onShareChooser, which is a different path from onShareClicked
        // above.
        onShareChooser();
    }

    public void onAttached() {
        // Attaching asks for a chat refresh through onRefreshChat.
        onRefreshChat();
    }

    public void onNoteClicked() {
        // A note tap is handled as onMoreOptionsClicked.
        onMoreOptionsClicked();
    }

    /**
     * This method is empty, like the follow, bookmark-icon, download, favorite, synopsis and
     * see-more-reviews taps below, so none of them reaches an on... callback unless a subclass
     * overrides it.
     */
    public void onPreviewClicked() {
    }

    public void onFollowClicked() {
    }

    public void onBookmarkIconClicked() {
    }

    public void onBookmarkTagClicked() {
        // The bookmark tag, unlike the bookmark icon above, leads to onAudioClicked.
        onAudioClicked();
    }

    public void onDownloadClicked() {
    }

    public void onFavoriteClicked() {
    }

    public void onSynopsisClicked() {
    }

    public void onFirstTabClicked() {
        // The two tabs map onto the wishlist callbacks, first to add and second to remove, and not
        // onto onTabSelected.
        onAddWishlist();
    }

    public void onSecondTabClicked() {
        onRemoveWishlist();
    }

    public void onSeeMoreReviewsClicked() {
    }
}
