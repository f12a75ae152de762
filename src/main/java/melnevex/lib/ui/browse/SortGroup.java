package melnevex.lib.ui.browse;

/**
 * A sort option of a shelf. select returns whichever of two entries sorts first, or null when they
 * are equal.
 */
public abstract class SortGroup<T> {

    public abstract String getName();

    public abstract int getIndex();

    public abstract T select(T first, T second);

    public String getSortName() {
        return getName();
    }

    public String getSortKey() {
        return getName();
    }

    public int getSortValue() {
        return getIndex();
    }

    public int getPosition() {
        return getIndex();
    }
}
