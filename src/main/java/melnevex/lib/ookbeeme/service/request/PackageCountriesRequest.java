/*
 * Authorized GET that reads the country list at its URL into a PackageCountriesResponse.
 * loadDataFromNetwork delegates to fetchPackageCountries.
 */
package melnevex.lib.ookbeeme.service.request;

public class PackageCountriesRequest extends AuthorizedRequest {


    public PackageCountriesRequest(String url, ApiClient author) {
        super(PackageCountriesResponse.class, url, author);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchPackageCountries();
    }

    public PackageCountriesResponse fetchPackageCountries() throws Exception {
        return getAuthorRest().getForObject(getUrl(), PackageCountriesResponse.class, new Object[0]);
    }

}
