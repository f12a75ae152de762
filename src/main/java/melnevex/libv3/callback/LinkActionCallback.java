/*
 * Receives link actions: a start signal, a plain or titled URL, and a result with a flag and an
 * error string. It also has one method for each destination, including book, magazine, newspaper,
 * news, audio, video, feature, charts, follow, library, categories, browse, wishlist, promotion,
 * an inbox message and a shared promotion code.
 */
package melnevex.libv3.callback;

public interface LinkActionCallback {
    void onStart();

    void onUrl(String url);

    void onUrlWithTitle(String url, String title);

    void onUrlResult(boolean rule, String error);

    void onBook(String code);

    void onMagazine(String code);

    void onNewspaper(String code);

    void onNews(String code);

    void onAudio(String code);

    void onDisney(String code);

    void onNovel(String code);

    void onVideo(String code);

    void onFeature(String code);

    void onTopCharts(String code);

    void onNewReleases(String code);

    void onFollow(String code);

    void onFollowList(String title);

    void onLibraryAll(String url);

    void onLibraryReading(String url);

    void onCategories(String url);

    void onBrowse(String url);

    void onWishlist(String url);

    void onPromotion();

    void onMessage(boolean inbox, String messageId);

    void onPromotionShare(String sharedCode, String redeemType);
}
