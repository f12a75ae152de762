/*
 * Abstract base whose bodies are all empty or defaults, so a host subclass can be passed anywhere
 * and overrides just the calls it acts on. Two overloads forward: openPage with a title drops the
 * title and calls the one-argument form, and showAlert with only a message calls the two-argument
 * form with a null title. Which form a subclass overrides thus decides which calls it receives.
 * The getters default to empty strings, not null.
 */
package melnevex.libv3.ui.base.tabs;

import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;

/**
 * Host of the shop tabs: navigation, login, refresh and messages. Every method does nothing by
 * default, so a host overrides only what it handles.
 */
public abstract class ShopCallback {

    public void openSection(String section, String title) {
    }

    public void openPage(String page) {
    }

    /**
     * The title is dropped; overriding only openPage(String) catches both forms.
     */
    public void openPage(String title, String page) {
        openPage(page);
    }

    public void openShopTab(String tab) {
    }

    public void openContent(int contentType, String linkUrl, String title, AudioBookInfo audioBookInfo) {
    }

    public void search(int contentType, String query, String title, AudioBookInfo audioBookInfo) {
    }

    public void showLoginDialog(boolean fromMenu) {
    }

    public void setLoggedIn(boolean loggedIn) {
    }

    public void refreshTabFragments(boolean reload, boolean clearCache) {
    }

    public void refreshShelf(boolean reload, boolean clearCache) {
    }

    public void refreshUsage(boolean isLocal, boolean clearOnError) {
    }

    public void onPurchaseFinished(boolean cancelled, boolean refresh) {
    }

    public void handlePaymentCallback(int result, String url) {
    }

    public void showAlert(String title, String message) {
    }

    public void showAlert(String message) {
        // Passes a null title, so an override of the two-argument form must allow one.
        showAlert(null, message);
    }

    public void setTabsVisible(boolean visible, boolean animate) {
    }

    public void onShopRequested(boolean open) {
    }

    public String getCurrentPage() {
        // Default is an empty string, not null, as for the other getters below.
        return "";
    }

    public String getCurrentTitle() {
        return "";
    }

    public String getCurrentTabName() {
        return "";
    }

    public String getCurrentState() {
        return "";
    }

    public String getLanguage() {
        return "";
    }

    public void onRefresh() {
    }

    public void onTabSelected(String tab) {
    }

    public void onBookSelected(int code, String title, String format, AudioBookInfo audioBookInfo) {
    }

    public void onStorageChanged() {
    }

    public void onResult(int resultCode, Object result) {
    }

    public void onDownloadStarted() {
    }

    public void onProgress(int total) {
    }

    public void onMessage(String message, String title) {
    }

    public void onLoadingChanged(boolean isLoading) {
    }

    public void onError(String message) {
    }
}
