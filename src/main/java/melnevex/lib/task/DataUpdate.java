package melnevex.lib.task;

/**
 * How a load task changed the data it reports to a LoadListener.
 */
public class DataUpdate {

    public enum Type {
        UpDateResult,
        Delete
    }
}
