/*
 * Callback with one no-argument method, fired when an action happens.
 */
package melnevex.libv3.callback;

public interface ActionCallback {
    void onAction();
}
