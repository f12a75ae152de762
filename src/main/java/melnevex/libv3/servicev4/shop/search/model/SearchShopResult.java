/*
 * Typed response wrapper whose payload, through the shared base class, is a SearchShopInfo.
 */
package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.task.result.ResponseResultBase;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchShopResult extends ResponseResultBase<SearchShopInfo> {
}
