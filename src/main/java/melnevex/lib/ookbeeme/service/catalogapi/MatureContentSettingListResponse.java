/*
 * Typed API response whose payload is a MatureContentSettingList; unknown JSON keys are ignored.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MatureContentSettingListResponse extends ApiResponse<MatureContentSettingList> {

}
