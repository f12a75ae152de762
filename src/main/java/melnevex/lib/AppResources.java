package melnevex.lib;

/**
 * Resource ids under the names the code uses, grouped by kind. Each constant is the R id of the
 * resource with the same name.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class Id {
        public static final int edit_url = R.id.edit_url;
        public static final int layout_header = R.id.layout_header;
        public static final int recycler_service_url = R.id.recycler_service_url;
        public static final int switch_all_https = R.id.switch_all_https;
        public static final int switch_all_production = R.id.switch_all_production;
        public static final int switch_https = R.id.switch_https;
        public static final int switch_production = R.id.switch_production;
        public static final int text_title = R.id.text_title;
    }

    public static final class Layout {
        public static final int dialog_service_url = R.layout.dialog_service_url;
        public static final int header_service_url = R.layout.header_service_url;
        public static final int item_service_url = R.layout.item_service_url;
    }
}
