/*
 * Jackson binds one message from JSON. Only the id, title, text, link and read state have getters
 * here.
 */
package melnevex.lib.ookbeeme.services.message;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One message to the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageInfo {

	@JsonProperty("messageId")
	private int messageId;

	@JsonProperty("senderId")
	private int senderId;

	@JsonProperty("title")
	private String title;

	@JsonProperty("message")
	private String message;

	@JsonProperty("imageUrl")
	private String imageUrl;

	@JsonProperty("linkUrl")
	private String linkUrl;

	/**
	 * The date stays the raw JSON string; it is not parsed.
	 */
	@JsonProperty("dateCreated")
	private String dateCreated;

	/**
	 * The JSON key isRead fills the field read, which is exposed as isRead(). If the key is
	 * absent, it stays false.
	 */
	@JsonProperty("isRead")
	private boolean read;

	public int getMessageId() {
		return messageId;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public boolean isRead() {
		return read;
	}
}
