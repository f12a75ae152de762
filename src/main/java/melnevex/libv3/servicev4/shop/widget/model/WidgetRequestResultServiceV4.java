/*
 * Response wrapper whose payload, through ApiResponse, is a WidgetInfoListServiceV4 with its title
 * and widgets.
 */
package melnevex.libv3.servicev4.shop.widget.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetRequestResultServiceV4 extends ApiResponse<WidgetInfoListServiceV4> {

}
