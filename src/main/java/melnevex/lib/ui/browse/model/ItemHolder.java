package melnevex.lib.ui.browse.model;

/**
 * A shelf cell's item with the state its cell shows: loading, status icon and download progress.
 */
public class ItemHolder<T> {

    private final T item;
    private boolean loading;
    private int statusIcon = -1;
    private int progress;
    private int secondaryProgress;

    public ItemHolder(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getStatusIcon() {
        return statusIcon;
    }

    /**
     * A drawable id, or -1 for no icon.
     */
    public void setStatusIcon(int statusIcon) {
        this.statusIcon = statusIcon;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
    }
}
