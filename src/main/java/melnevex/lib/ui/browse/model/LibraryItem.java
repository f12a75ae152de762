package melnevex.lib.ui.browse.model;

/**
 * One entry of a shelf: the library record (or other payload) and the kind of shelf item it is.
 */
public class LibraryItem<D> {

    public enum ShelfItemType {
        BOOK, MAGAZINE, NEWSPAPER, AUDIO, DISNEY, SKILLLANE, WRITER, NONE
    }

    private final D data;
    private final ShelfItemType type;

    public LibraryItem(D data, ShelfItemType type) {
        this.data = data;
        this.type = type;
    }

    public D getData() {
        return data;
    }

    public ShelfItemType getType() {
        return type;
    }
}
