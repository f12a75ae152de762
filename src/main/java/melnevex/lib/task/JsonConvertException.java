package melnevex.lib.task;

/**
 * JSON text that does not convert to the expected data.
 */
public class JsonConvertException extends Exception {

    public JsonConvertException(Throwable cause) {
        super(cause);
    }
}
