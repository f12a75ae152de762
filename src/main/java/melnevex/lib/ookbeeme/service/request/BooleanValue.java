package melnevex.lib.ookbeeme.service.request;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * value stays false when the JSON omits it.
 */
@i_2(ignoreUnknown = true)
public class BooleanValue {
	@m("value")
	private boolean value;

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

}
