package melnevex.libv3.ui.action.listener;

import android.view.View;

import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.ui.custom.popup.ActionPopup;

/**
 * Actions on audiobook and book cells of the search and content lists. Every callback does nothing
 * unless a screen overrides it. The content list's callbacks carry the source codes of the cell
 * menu (3 buy, 4 buy at a position, 5 add to shelf, 7 artist, 8 share, 9 wish list, 10 follow,
 * 14 move to shelf, 15 review); the search screen's callbacks are the same actions under its own
 * names.
 */
public abstract class ContentActionListener {

    // content list

    public void onPlayClick(AudioBookInfo item) {
    }

    public void onAddToLibraryClick(AudioBookInfo item) {
    }

    public void onItemLongClick(AudioBookInfo item) {
    }

    public void onMostPopularClick(AudioBookInfo item, String url) {
    }

    public void onPopularWeekClick(String url, ActionPopup actionPopup) {
    }

    public void onAudioHashTagClick(String url, ActionPopup actionPopup, int hashTagId) {
    }

    public void onBookHashTagClick(String url, ActionPopup actionPopup) {
    }

    public void onNewContentClick(AudioBookInfo item) {
    }

    public void onSampleClick(AudioBookInfo item) {
    }

    public void onSampleClick(AudioBookInfo item, View anchor) {
    }

    public void onRecentPopularClick(AudioBookInfo item) {
    }

    public void onLinkClick(AudioBookInfo item, String linkUrl) {
    }

    public void onLinkClick(String text, String linkUrl) {
    }

    public void onLinkClick(AudioBookInfo item, String linkUrl, AudioBookInfo parent, int categoryId) {
    }

    public void onFeatureAudioBookClick(AudioBookInfo item) {
    }

    public void onFeatureMembersClick(AudioBookInfo item) {
    }

    public void onFreeClick(AudioBookInfo item) {
    }

    // search

    public void onOpenItem(AudioBookInfo item, String link) {
    }

    public void onOpenLink(String link, String param) {
    }

    public void onOpenItemAt(AudioBookInfo parent, String url, AudioBookInfo item, int count) {
    }

    public void onNothing(AudioBookInfo item) {
    }

    public void onSelected(AudioBookInfo item) {
    }

    public void onPlayAudio(String url, ActionPopup popup) {
    }

    public void onDownloadBook(String url, ActionPopup popup) {
    }

    public void onDownloadAudio(String url, ActionPopup popup, int channel) {
    }

    public void onInfo(AudioBookInfo item) {
    }

    public void onOpenAudio(AudioBookInfo item) {
    }

    public void onOpenAudioAlt(AudioBookInfo item) {
    }

    public void onOpenAudioAlt2(AudioBookInfo item) {
    }

    public void onOpenAudioAlt3(AudioBookInfo item) {
    }

    public void onAddToLibrary(AudioBookInfo item) {
    }

    public void onPlayChapter(AudioBookInfo item) {
    }

    public void onItemClick(AudioBookInfo item, View view) {
    }

    public void onPlayWithLabel(AudioBookInfo item, String label) {
    }
}
