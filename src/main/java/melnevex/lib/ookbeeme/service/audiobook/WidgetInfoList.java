/*
 * Typed API response wrapper carrying WidgetInfo2 items, ignoring unknown JSON fields.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetInfoList extends ApiResponse<WidgetInfo2> {

}
