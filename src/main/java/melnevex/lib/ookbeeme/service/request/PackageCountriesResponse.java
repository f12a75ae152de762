/*
 * API envelope whose payload is a PackageCountries holder. Unknown JSON fields are ignored.
 */
package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackageCountriesResponse  extends ApiResponse<PackageCountries> {

}
