/*
 * One entry of the shelf update body that ShelfUpdateLoader posts: the audiobook's id, a time
 * stamp string and whether to remove it, written under the capitalised keys IsRemove, TimeStamp
 * and AudioId. The only constructor takes all three values.
 */
package melnevex.lib.ookbeeme.service.audiobook;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class ShelfItemRequest {
	@org.codehaus.jackson.annotate.JsonProperty(value = "IsRemove")
	private boolean remove;
	@org.codehaus.jackson.annotate.JsonProperty(value = "TimeStamp")
	private String timeStamp;
	@org.codehaus.jackson.annotate.JsonProperty(value = "AudioId")
	private int audioId;

	public ShelfItemRequest(boolean remove, String timeStamp, int audioId) {
		this.remove = remove;
		this.timeStamp = timeStamp;
		this.audioId = audioId;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getAudioId() {
		return audioId;
	}

	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}

}
