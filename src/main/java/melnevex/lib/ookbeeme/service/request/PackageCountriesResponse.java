package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.b.a.a.i_2;

/**
 * Unknown fields are skipped; the payload is one PackageCountries.
 */
@i_2(ignoreUnknown = true)
public class PackageCountriesResponse  extends ApiResponse<PackageCountries> {

}
