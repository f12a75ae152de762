package melnevex.lib.ui.browse;

/**
 * Sort orders of the shelf; stored sort names are compared with toString().
 */
public enum SortType {
    SORT_TITLE,
    SORT_ADDED,
    SORT_DATE,
    SORT_RECENT
}
