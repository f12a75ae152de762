/*
 * Holds the string under the JSON key eTag, exposed through getETag and setETag; null when the key
 * is absent.
 */
package melnevex.lib.ookbeeme.service.audiobook;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class ETagInfo {
	@org.codehaus.jackson.annotate.JsonProperty(value="eTag")
	String eTag;

	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}
	
}
