package melnevex.lib.data.type;

/**
 * Kinds of content, each with the int code the services and the stored items use (0 magazine,
 * 1 book, 2 newspaper, 3 audio, 5 disney, 6 novel).
 */
public enum ContentType {
    NONE(-1),
    MAGAZINE(0),
    BOOK(1),
    NEWSPAPER(2),
    AUDIO(3),
    DISNEYBOOK(5),
    NOVEL(6),
    SKILLLANE(7),
    WRITER(8);

    private final int intValue;

    ContentType(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Magazine issue types use the same codes; an unknown code gives NONE.
     */
    public static ContentType getContentTypeFromMagazineIssueType(int magazineIssueType) {
        for (ContentType type : values()) {
            if (type.intValue == magazineIssueType) {
                return type;
            }
        }
        return NONE;
    }
}
