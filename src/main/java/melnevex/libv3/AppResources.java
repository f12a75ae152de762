package melnevex.libv3;

/**
 * Resource ids under the names the code uses, grouped by kind. Each constant is the R id of the
 * resource with the same name.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class LayoutIds {
        public static final int topSellerCategoryList = R.layout.topSellerCategoryList;
    }
}
