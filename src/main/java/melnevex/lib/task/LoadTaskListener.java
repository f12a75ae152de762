package melnevex.lib.task;

/**
 * Hears a load task from its start: the data it changes as it goes, its progress and its final
 * result.
 */
public interface LoadTaskListener<T> {

    void onStart();

    void onResult(Result<T> result);

    void onDataChanged(T data, DataChange.Type type);

    void onProgress(double progress);

    void onProgress(int progress, int total);
}
