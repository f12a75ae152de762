package melnevex.lib.task;

/**
 * Loads data from the device at once, and from the server through the LoadTask a subclass
 * creates for the data already loaded.
 */
public abstract class AsyncLoader<T> {

    private LoadResult<T> result;

    protected abstract LoadResult<T> loadFromDatabase();

    public abstract LoadTask<T> createTask(LoadResult<T> result);

    public LoadResult<T> load() {
        result = loadFromDatabase();
        return result;
    }

    /**
     * The data on the device, to show without syncing.
     */
    public LoadResult<T> loadLocal() {
        return load();
    }

    /**
     * The data on the device, for a task to sync with the server.
     */
    public LoadResult<T> loadForSync() {
        return load();
    }

    /**
     * The data on the device; the caller picks the favorites out of it.
     */
    public LoadResult<T> loadFavorites() {
        return load();
    }

    public void release() {
        result = null;
    }

    /**
     * Cancels the task the subclass has running for the data loaded.
     */
    public void cancel() {
        createTask(result).cancel();
    }
}
