/*
 * Reports a follow change, passing the user's follow info and the following value.
 */
package melnevex.libv3.callback;

import melnevex.libv3.service.shop.GetUserFollowInfo;

public interface FollowCallback {
    void onFollowChanged(GetUserFollowInfo userInfo, int following);
}
