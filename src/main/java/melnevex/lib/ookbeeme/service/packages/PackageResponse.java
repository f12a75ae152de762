package melnevex.lib.ookbeeme.service.packages;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.b.a.a.i_2;

/**
 * Unknown JSON fields are skipped. The payload is a single PackageInfo2.
 */
@i_2(ignoreUnknown = true)
public class PackageResponse extends ApiResponse<PackageInfo2> {
}
