/*
 * Loader that GETs the trans-request URL through the custom-header template. It decodes the answer
 * with the same OtpRequestResponse type the OTP request tasks use.
 */
package melnevex.lib.ookbeeme.service.purchase.charging;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class TransRequestTask extends NetworkDataLoader {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return this.fetchTransRequest();
    }

    public TransRequestTask(String url) {
        super(url, OtpRequestResponse.class);
    }

    public OtpRequestResponse fetchTransRequest() throws Exception {
        OtpRequestResponse result = getCustomHeaderRest().getForObject(getUrl(), OtpRequestResponse.class, new Object[0]);
        return result;
    }
}
