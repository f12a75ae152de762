package melnevex.lib.status;

/**
 * What the download queue shows for one item: a status line and the percent done.
 */
public class DownloadStatusInfo {
    private final String text;
    private final float progress;

    public DownloadStatusInfo(String text, float progress) {
        this.text = text;
        this.progress = progress;
    }

    public String getText() {
        return text;
    }

    public float getProgress() {
        return progress;
    }
}
