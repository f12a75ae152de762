package melnevex.libv3.ui.base;

/**
 * Receives the navigation drawer's choices: action codes (901-919), sections and pages.
 */
public interface DrawerCallback {
    void onActionSelected(int actionId);

    void onSectionSelected(String section);

    void onPageSelected(String page);
}
