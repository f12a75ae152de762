package melnevex.lib.format;

/**
 * The format an item is read in. The int value is what the library stores.
 */
public enum ActiveFormat {
    NONE(0, ""),
    PDF(1, "PDF"),
    Epub(2, "ePub"),
    GREELANE(3, "Greelane"),
    Audio(4, "Audio");

    private final int value;
    private final String displayName;

    ActiveFormat(int value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public int getValue() {
        return value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLabel() {
        return displayName;
    }

    public String getName() {
        return displayName;
    }

    /**
     * An unknown value gives NONE.
     */
    public static ActiveFormat fromValue(int value) {
        for (ActiveFormat format : values()) {
            if (format.value == value) {
                return format;
            }
        }
        return NONE;
    }
}
