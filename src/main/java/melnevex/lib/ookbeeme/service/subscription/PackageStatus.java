package melnevex.lib.ookbeeme.service.subscription;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Subscription level and day count for one package, plus two links whose getters never return
 * null.
 */
@i_2(ignoreUnknown = true)
public class PackageStatus {

    @m("currentLevel")
    private int currentLevel;

    @m("maximumLevel")
    private int maximumLevel;

    @m("remainingDayCount")
    private int remainingDayCount;

    @m("dashboardUrl")
    private String dashboardUrl;

    @m("buyCorporatePackageUrl")
    private String buyCorporatePackageUrl;

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getMaximumLevel() {
        return maximumLevel;
    }

    public int getRemainingDayCount() {
        return remainingDayCount;
    }

    /**
     * A null link becomes "", so callers can check it with isEmpty() alone.
     */
    public String getDashboardUrl() {
        return dashboardUrl == null ? "" : dashboardUrl;
    }

    public String getBuyCorporatePackageUrl() {
        return buyCorporatePackageUrl == null ? "" : buyCorporatePackageUrl;
    }
}
