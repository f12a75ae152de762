/*
 * Declares a single callback, onDone, that takes no arguments and returns nothing.
 */
package melnevex.libv3.ui.base.fragments;

public interface OnDoneListener {

    public void onDone();
}
