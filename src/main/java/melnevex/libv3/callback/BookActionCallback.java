/*
 * Callback for a book pick, reported by list index, by code, by code with its audiobook info, or
 * as a BookInfo.
 */
package melnevex.libv3.callback;

import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.libv3.service.shop.BookInfo;

public interface BookActionCallback {
    void onBookIndex(int index);

    void onBookCode(String code);

    void onBookWithResult(String code, AudioBookInfo book);

    void onBookSelected(BookInfo bookInfo);
}
