/*
 * Issues a GET to the given URL, used as it stands with no token added by this class, and returns
 * the reply decoded as a PaymentChannelsResponse.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Loads the payment channels of a product.
 */
public class PaymentChannelsRequest extends NetworkDataLoader<PaymentChannelsResponse> {

    public PaymentChannelsRequest(String url) {
        super(url, PaymentChannelsResponse.class);
    }

    @Override
    public PaymentChannelsResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), PaymentChannelsResponse.class);
    }
}
