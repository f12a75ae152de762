/*
 * Reports an index being selected or deselected, one method for each.
 */
package melnevex.libv3.callback;

public interface IndexCallback {
    void onSelectIndex(int index);

    void onDeselectIndex(int index);
}
