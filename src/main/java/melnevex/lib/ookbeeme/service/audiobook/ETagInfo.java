package melnevex.lib.ookbeeme.service.audiobook;

@org.b.a.a.i_2(ignoreUnknown=true)
public class ETagInfo {
	/**
	 * Read through getETag. The field is package-visible and stays null until set.
	 */
	@org.b.a.a.m(value="eTag")
	String eTag;

	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}
	
}
