package melnevex.lib.ookbeeme.service.request;

/**
 * Kinds of Facebook redemption.
 */
public class FacebookRedemption {

    /**
     * What the redeem call carries: a post id, a friend id or an offer code.
     */
    public enum FacebookShareType {
        FacebookPostId,
        FacebookFriendId,
        FacebookOfferCode
    }
}
