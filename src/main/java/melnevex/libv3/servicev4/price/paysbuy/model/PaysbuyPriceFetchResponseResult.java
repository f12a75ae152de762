/*
 * Typed response envelope whose data is the list of priced items.
 */
package melnevex.libv3.servicev4.price.paysbuy.model;

import melnevex.lib.task.result.ResponseResultBase;

public class PaysbuyPriceFetchResponseResult extends ResponseResultBase<PaysbuyPriceFetchResponseListInfo>{
}
