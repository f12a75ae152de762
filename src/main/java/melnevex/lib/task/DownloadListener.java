package melnevex.lib.task;

/**
 * Hears the progress of a FileDownloader.
 */
public interface DownloadListener {

    void onUpdate(FileDownloader instance);
}
