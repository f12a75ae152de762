/*
 * API envelope whose payload is a PackageInfo2. Unknown JSON fields are ignored.
 */
package melnevex.lib.ookbeeme.service.packages;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackageResponse extends ApiResponse<PackageInfo2> {
}
