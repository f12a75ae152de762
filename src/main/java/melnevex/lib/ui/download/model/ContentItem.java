package melnevex.lib.ui.download.model;

/**
 * A catalog entry as the download views name it.
 */
public interface ContentItem {
    String getItemCode();

    String getTitle();
}
