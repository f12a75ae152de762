/*
 * Jackson model for one purchase record: its kind, entity tag, start and expiry times in
 * milliseconds, and an auto-renew flag.
 */
package melnevex.lib.ookbeeme.service.request;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseInfo {

	@JsonProperty("kind")
	private String kind;

	@JsonProperty("eTag")
	private String eTag;
	/**
	 * Both timestamps are 0 when their keys are absent.
	 */
	@JsonProperty("initiationTimestampMsec")
	private long initiationTimestampMsec;
	@JsonProperty("validUntilTimestampMsec")
	private long validUntilTimestampMsec;
	/**
	 * Bound from JSON, but this class exposes no getter for it.
	 */
	@JsonProperty("autoRenewing")
	private boolean autoRenewing;

	public String getKind() {
		return kind;
	}

	public String getETag() {
		return eTag;
	}

	public long getInitiationTimestampMsec() {
		return initiationTimestampMsec;
	}

	public long getValidUntilTimestampMsec() {
		return validUntilTimestampMsec;
	}

}
