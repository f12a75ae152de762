/*
 * Reports text selection and toggling, each optionally paired with an index.
 */
package melnevex.libv3.callback;

public interface TextActionCallback {
    void onTextSelected(String text);

    void onTextToggled(String text, boolean indexed);

    void onTextIndexed(String text, int index);

    void onTextIndexedToggled(String text, int index, boolean indexed);
}
