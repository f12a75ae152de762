/*
 * Response wrapper typed through ResponseResultBase to carry a PurchaseSubscriptionOptionsInfo
 * payload.
 */
package melnevex.libv3.servicev4.purchase.model;

import melnevex.lib.task.result.ResponseResultBase;

public class PurchaseSubscriptionOptionsCore extends ResponseResultBase<PurchaseSubscriptionOptionsInfo> {

}
