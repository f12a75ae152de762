package melnevex.lib.task;

/**
 * How a load task changed the data it reports to a LoadTaskListener.
 */
public class DataChange {

    public enum Type {
        UpDateResult,
        Delete
    }
}
