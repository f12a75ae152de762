/*
 * Response wrapper whose payload, typed through ResponseResultBase, is a PurchaseOptionsInfo;
 * unknown JSON properties are ignored.
 */
package melnevex.libv3.servicev4.purchase.model;

import melnevex.lib.task.result.ResponseResultBase;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseOptionsCore extends ResponseResultBase<PurchaseOptionsInfo> {

}
