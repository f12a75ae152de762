/*
 * ApiResponse subclass typed with CrossSaleInfo; unknown JSON properties are ignored by Jackson.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CrossSaleResponse2 extends ApiResponse<CrossSaleInfo> {
}
