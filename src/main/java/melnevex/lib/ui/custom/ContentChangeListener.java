package melnevex.lib.ui.custom;

/**
 * Told when the content of a list should be loaded again, e.g. by a pull-to-refresh gesture.
 * Callers call onContentChanged; listeners override whichever of the three names they use, and
 * each name hands on to the next.
 */
public abstract class ContentChangeListener {

    public void onContentChanged() {
        onRefresh();
    }

    public void onRefresh() {
        onChange();
    }

    public void onChange() {
    }
}
