package melnevex.lib.ookbeeme.service;

/**
 * The listener the purchase screens pass; it reports like RequestListener.
 */
public abstract class ServiceRequestListener<T> extends RequestListener<T> {
}
