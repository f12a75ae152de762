package melnevex.lib.ookbeeme.service.request;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * value is kept as a string; no parsing happens here.
 */
@i_2(ignoreUnknown = true)
public class ValueHolder {
	@m("value")
	private String value;

	public String getValue() {
		return value;
	}
}
