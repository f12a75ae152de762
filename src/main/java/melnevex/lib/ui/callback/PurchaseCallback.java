package melnevex.lib.ui.callback;

/**
 * Result of one purchase step.
 */
public interface PurchaseCallback {
    void onSuccess();

    void onFailure();
}
