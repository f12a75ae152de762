package melnevex.lib.task;

/**
 * Data a loader or store produced.
 */
public class LoadResult<T> {

    private T data;

    public LoadResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
