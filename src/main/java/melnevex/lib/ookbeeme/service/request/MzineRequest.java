/*
 * Issues one GET to the given URL through getAuthorRest() and maps the body to
 * PackageCountriesResponse. The ApiClient is only passed up to AuthorizedRequest, and no request
 * body is sent.
 */
package melnevex.lib.ookbeeme.service.request;

/**
 * Loads the countries of the user's magazine packages.
 */
public class MzineRequest extends AuthorizedRequest<PackageCountriesResponse> {

    public MzineRequest(String url, ApiClient author) {
        super(PackageCountriesResponse.class, url, author);
    }

    @Override
    public PackageCountriesResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), PackageCountriesResponse.class);
    }
}
