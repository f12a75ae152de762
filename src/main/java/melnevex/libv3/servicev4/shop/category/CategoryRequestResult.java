/*
 * Response wrapper for the category request: an ApiResponse whose payload is a CategoryWidgetList.
 */
package melnevex.libv3.servicev4.shop.category;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryRequestResult extends ApiResponse<CategoryWidgetList> {
}
