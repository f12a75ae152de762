/*
 * Response envelope whose payload type is LaneAsset.
 */
package melnevex.lib.ookbeeme.service.asset;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class LaneAssetResponse extends ApiResponse<LaneAsset> {

}
