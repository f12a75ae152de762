package melnevex.lib.task;

/**
 * What asks a library view for a sync; the views are given one when they are made.
 */
public interface SyncRequest {
}
