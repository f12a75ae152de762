package melnevex.lib.task;

/**
 * Hears how an ApiCall goes. A callback overrides the steps it needs; onStart reaches onStarted
 * and onResult reaches onComplete unless overridden.
 */
public abstract class ApiCallback<T> {

    public void onStart() {
        onStarted();
    }

    public void onStarted() {
    }

    public void onResult(Result<T> result) {
        onComplete(result);
    }

    public void onComplete(Result<T> result) {
    }

    public void onCancel() {
    }

    public void onButtonClicked() {
    }
}
