/*
 * Response wrapper for also-bought requests: an ApiResponse carrying a ListUserAlsoBought payload.
 */
package melnevex.libv3.servicev4.shop.pagedetail.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAlsoBoughtResult extends ApiResponse<ListUserAlsoBought> {

}
