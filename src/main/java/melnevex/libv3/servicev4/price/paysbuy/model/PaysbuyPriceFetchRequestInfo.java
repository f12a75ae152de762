package melnevex.libv3.servicev4.price.paysbuy.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One product whose price is asked: its code and its type ("book", "audio", "skilllane" or
 * "subscribe").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaysbuyPriceFetchRequestInfo {
	@JsonProperty("productCode")
	private String productCode;
	@JsonProperty("productType")
	private String productType;

	public PaysbuyPriceFetchRequestInfo(String productCode, String productType) {
		this.productCode = productCode;
		this.productType = productType;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductType() {
		return productType;
	}
}
