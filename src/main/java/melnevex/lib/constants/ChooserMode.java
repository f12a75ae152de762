package melnevex.lib.constants;

import melnevex.lib.adapter.FormatAdapter;

/**
 * Where the format chooser is opened from.
 */
public class ChooserMode {

    /** From the shelf, to choose the format to download. */
    public static final int SHELF = FormatAdapter.FORMAT_MODE_ALT;
}
