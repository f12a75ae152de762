/*
 * Authorized GET that reads the JSON at its URL into a PackageResponse. loadDataFromNetwork
 * delegates to fetchPackage.
 */
package melnevex.lib.ookbeeme.service.packages;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class PackageRequest extends AuthorizedRequest {


    public PackageRequest(String url, ApiClient author) {
        super(PackageResponse.class, url, author);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchPackage();
    }

    public PackageResponse fetchPackage() throws Exception {
        // This uses the token-bearing template from getAuthorRest, and the empty array supplies no
        // URI template variables.
        return getAuthorRest().getForObject(getUrl(), PackageResponse.class, new Object[0]);
    }

}
