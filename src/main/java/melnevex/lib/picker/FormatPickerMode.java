package melnevex.lib.picker;

/**
 * Which formats the format picker lists.
 */
public enum FormatPickerMode {
    SHOW_ALL
}
