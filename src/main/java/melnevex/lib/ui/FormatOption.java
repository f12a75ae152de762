/*
 * Holds one ActiveFormat as a choice in the format picker.
 */
package melnevex.lib.ui;

import melnevex.lib.format.ActiveFormat;

/**
 * One choice of the format picker.
 */
public class FormatOption {

    private final ActiveFormat format;

    public FormatOption(ActiveFormat format) {
        this.format = format;
    }

    public ActiveFormat getFormat() {
        return format;
    }
}
