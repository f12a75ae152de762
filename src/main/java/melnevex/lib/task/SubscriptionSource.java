/*
 * Holds the user's subscription list in memory and wraps it for callers. The setter is
 * package-private, so only code in this package replaces the list.
 */
package melnevex.lib.task;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.UserSubscriptionInfo;

/**
 * The subscriptions last loaded for the user.
 */
public class SubscriptionSource {

    private List<UserSubscriptionInfo> subscriptions = new ArrayList<UserSubscriptionInfo>();

    /**
     * The LoadResult holds the current list itself, not a copy, so later changes to that list show
     * through.
     */
    public LoadResult<List<UserSubscriptionInfo>> getCache() {
        return new LoadResult<List<UserSubscriptionInfo>>(subscriptions);
    }

    /**
     * Replaces the list. Results from earlier getCache calls keep the old one.
     */
    void setSubscriptions(List<UserSubscriptionInfo> subscriptions) {
        this.subscriptions = subscriptions;
    }
}
