package melnevex.libv3.ui.audiodetail;

import melnevex.lib.ookbeeme.service.audiobook.BookDetailResponse;

/**
 * The audiobook detail screen shown as a dialog for a looked-up link. The source tag names where
 * the link came from and is the screen's title.
 */
public class ResultDialog extends AudioBookDetailFragment {

    private String sourceTag;

    public ResultDialog(String sourceTag, boolean cancelable, BookDetailResponse book) {
        this.sourceTag = sourceTag;
        setCancelable(cancelable);
        setAudioData(book);
    }

    public String getSourceTag() {
        return sourceTag;
    }
}
