/*
 * Response wrapper for a single top-chart widget, whose payload through ApiResponse is one
 * TopchartWidgetInfo.
 */
package melnevex.libv3.servicev4.shop.topchart;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopchartWidgetRequestResult extends ApiResponse<TopchartWidgetInfo> {
}
