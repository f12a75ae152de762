package melnevex.lib.picker;

import melnevex.lib.adapter.FormatAdapter;

/**
 * Which formats the format picker lists.
 */
public class FormatPickerMode {

    /** Every format of the item, to choose the one to open. */
    public static final int SHOW_ALL = FormatAdapter.FORMAT_MODE_DEFAULT;
}
