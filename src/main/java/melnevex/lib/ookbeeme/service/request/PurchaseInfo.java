package melnevex.lib.ookbeeme.service.request;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Both timestamps are milliseconds, per their JSON names. autoRenewing is read but has no getter.
 */
@i_2(ignoreUnknown = true)
public class PurchaseInfo {

	@m("kind")
	private String kind;

	@m("eTag")
	private String eTag;
	@m("initiationTimestampMsec")
	private long initiationTimestampMsec;
	@m("validUntilTimestampMsec")
	private long validUntilTimestampMsec;
	@m("autoRenewing")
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
