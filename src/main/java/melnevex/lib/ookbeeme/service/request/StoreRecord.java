package melnevex.lib.ookbeeme.service.request;

import org.b.a.a.i_2;

/**
 * Plain text and count pair; unknown JSON fields are ignored.
 */
@i_2(ignoreUnknown = true)
public class StoreRecord {
	private String text;
	private int count;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
