package melnevex.lib.ookbeeme.service.reward;

/**
 * Has no fields, so any JSON body maps to an empty instance.
 */
public class NoContent {
    /* Empty payload for responses without content */
}
