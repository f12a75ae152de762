package melnevex.lib.task;

import java.util.List;

import melnevex.lib.data.UserSubscriptionInfo;

/**
 * Hears the user's magazine subscriptions once they are loaded.
 */
public interface SubscriptionCallback {

    void onLoaded(List<UserSubscriptionInfo> subscriptions);
}
