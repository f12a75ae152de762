package melnevex.libv3.utilities;

/**
 * The listener LibraryManager.initialize hands to the storage layer, to be told about deletions
 * from the library. Nothing in the library calls it yet.
 */
public interface DeleteListener {
}
