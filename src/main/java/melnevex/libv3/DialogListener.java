package melnevex.libv3;

/**
 * Told before a shop list shows something over itself: the category view, the sort dialog, a
 * widget dialog, or its own view.
 */
public interface DialogListener {
    void onCategoryShown();

    void onSortDialogShown();

    void onDialogOpening();

    void onViewShown();
}
