package melnevex.lib.ookbeeme.service.purchase.charging;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * success stays false unless it is set. setSuccess is the only setter.
 */
@i_2(ignoreUnknown = true)
public class ClaimResult {
    @m("isSuccess")
	private boolean success;
    @m("message")
	private String message;
	
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

}
