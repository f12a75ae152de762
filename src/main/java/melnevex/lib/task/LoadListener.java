package melnevex.lib.task;

/**
 * Hears a load task: the data it changes as it goes, its progress and its final result.
 */
public interface LoadListener<T> {

    void onDataLoaded(Result<T> result);

    void onDataUpdated(T result, DataUpdate.Type updateType);

    void onDataCleared();

    void onProgress(double value);

    void onProgressUpdate(int current, int total);
}
