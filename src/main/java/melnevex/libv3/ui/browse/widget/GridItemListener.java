/*
 * Callbacks a grid view uses to report page changes, item moves and drops, and requests to open an
 * item or its link.
 */
package melnevex.libv3.ui.browse.widget;

import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;

public interface GridItemListener {

    void onPageChanged(int index);

    void onItemMoved(int fromPosition, AudioBookInfo item, int toPosition);

    void onItemOpened(AudioBookInfo item);

    void onItemDropped(int oldPosition, AudioBookInfo item, int newPosition);

    void onItemLinkOpened(AudioBookInfo item);
}
