package melnevex.lib.constants;

/**
 * Where the format chooser is opened from.
 */
public enum ChooserMode {
    SHELF
}
