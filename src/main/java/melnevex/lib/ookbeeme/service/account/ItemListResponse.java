/*
 * Response envelope whose payload type is ItemList; unknown JSON keys are ignored.
 */
package melnevex.lib.ookbeeme.service.account;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemListResponse extends ApiResponse<ItemList> {

}
