package melnevex.lib.ui.download;

/**
 * Result of comparing the stored chapters of an audiobook with the server's revision.
 */
public interface ChapterCheckCallback {
    void onUpToDate();

    void onUpdateRequired();
}
