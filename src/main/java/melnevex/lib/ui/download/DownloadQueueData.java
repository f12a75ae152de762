/*
 * Builds three fixed groups from the DownloadManager's state at construction: group 0 holds the
 * current item and is the only swipe-locked one, group 1 the rest of the queue, group 2 the paused
 * items. Each group keeps the item list it was built from beside a parallel list of
 * DownloadQueueItem wrappers. moveChildItem changes both, so a move also changes that underlying
 * list. Group and child positions index these lists directly, so out-of-range positions throw.
 */
package melnevex.lib.ui.download;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.DownloadManager;
import melnevex.lib.model.DownloadItem;

/**
 * The download queue in three groups: the running download, the waiting ones and the paused ones.
 * The waiting group is a view of the manager's queue, so moving an item there reorders the queue.
 */
public class DownloadQueueData {

    private final List<DownloadQueueGroup> groups = new ArrayList<DownloadQueueGroup>();
    /**
     * Shared by all groups through the inner class, so child ids are unique within one instance:
     * with one running, two waiting and one paused item they are 0; 1, 2; 3.
     */
    private long nextChildId;

    public DownloadQueueData(String downloadingTitle, String queueingTitle, String pausedTitle) {
        DownloadManager manager = DownloadManager.getInstance();
        List<DownloadItem> active = new ArrayList<DownloadItem>();
        List<DownloadItem> waiting = manager.getQueue();
        // With a current item the waiting group is a subList of the queue list. Math.min keeps
        // that subList in range, as an empty list, when the queue is empty.
        if (manager.getCurrentItem() != null) {
            active.add(manager.getCurrentItem());
            // the queue's first entry is the running download
            waiting = waiting.subList(Math.min(1, waiting.size()), waiting.size());
        }
        groups.add(new DownloadQueueGroup(0, downloadingTitle, true, active));
        groups.add(new DownloadQueueGroup(1, queueingTitle, false, waiting));
        groups.add(new DownloadQueueGroup(2, pausedTitle, false, manager.getPausedItems()));
    }

    public int getGroupCount() {
        return groups.size();
    }

    public int getChildCount(int groupPosition) {
        return groups.get(groupPosition).children.size();
    }

    public DownloadQueueGroup getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    public DownloadQueueItem getChildItem(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    public void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // Dropping an item onto its own place does nothing.
        if (fromGroupPosition == toGroupPosition && fromChildPosition == toChildPosition) {
            return;
        }
        DownloadQueueGroup from = groups.get(fromGroupPosition);
        DownloadQueueGroup to = groups.get(toGroupPosition);
        // Both lists lose and gain at the same index, which keeps children[i] the wrapper of
        // items[i]. Within one group the target index counts after the removal: in a group of
        // three, moving 0 to 2 puts the item last.
        DownloadQueueItem item = from.children.remove(fromChildPosition);
        from.items.remove(fromChildPosition);
        to.children.add(toChildPosition, item);
        to.items.add(toChildPosition, item.getDownloadItem());
    }

    /**
     * Not static because its constructor draws ids from the outer nextChildId.
     */
    public class DownloadQueueGroup {
        private final long id;
        private final String text;
        private final boolean swipeLocked;
        private final List<DownloadItem> items;
        /**
         * Filled once in the constructor; changes made to items other than through moveChildItem
         * are not mirrored here.
         */
        private final List<DownloadQueueItem> children = new ArrayList<DownloadQueueItem>();

        DownloadQueueGroup(long id, String text, boolean swipeLocked, List<DownloadItem> items) {
            this.id = id;
            this.text = text;
            this.swipeLocked = swipeLocked;
            this.items = items;
            for (DownloadItem item : items) {
                children.add(new DownloadQueueItem(nextChildId++, item));
            }
        }

        public long getId() {
            return id;
        }

        public CharSequence getText() {
            return text;
        }

        public boolean isSwipeLocked() {
            return swipeLocked;
        }
    }

    public static class DownloadQueueItem {
        private final long id;
        private final DownloadItem downloadItem;

        DownloadQueueItem(long id, DownloadItem downloadItem) {
            this.id = id;
            this.downloadItem = downloadItem;
        }

        public long getId() {
            return id;
        }

        public DownloadItem getDownloadItem() {
            return downloadItem;
        }
    }
}
