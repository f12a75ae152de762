/*
 * Single no-argument callback, onRefresh, raised when a refresh is requested.
 */
package melnevex.libv3.callback;

public interface RefreshCallback {
    void onRefresh();
}
