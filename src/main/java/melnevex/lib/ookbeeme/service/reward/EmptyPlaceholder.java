/*
 * Declares an empty class with no fields or methods.
 */
package melnevex.lib.ookbeeme.service.reward;

public class EmptyPlaceholder {
}
