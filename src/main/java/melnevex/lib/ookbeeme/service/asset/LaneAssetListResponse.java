/*
 * Response envelope whose payload type is AssetUrl.
 */
package melnevex.lib.ookbeeme.service.asset;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class LaneAssetListResponse extends ApiResponse<AssetUrl> {

}
