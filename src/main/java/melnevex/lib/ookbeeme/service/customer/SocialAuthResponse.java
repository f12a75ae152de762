package melnevex.lib.ookbeeme.service.customer;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Loads the customer of a token; the token is part of the URL.
 */
public class SocialAuthResponse extends NetworkDataLoader<CustomerResponse> {

    public SocialAuthResponse(String url) {
        super(url, CustomerResponse.class);
    }

    @Override
    public CustomerResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), CustomerResponse.class);
    }
}
