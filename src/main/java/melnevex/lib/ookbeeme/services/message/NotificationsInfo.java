/*
 * Binds one notification from JSON and is Serializable. Only the title and link have getters; the
 * id, message and dateCreated are kept without accessors.
 */
package melnevex.lib.ookbeeme.services.message;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One notification to the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationsInfo implements Serializable {

	@JsonProperty("notificationId")
	private int notificationId;

	@JsonProperty("title")
	private String title;

	@JsonProperty("message")
	private String message;

	@JsonProperty("linkUrl")
	private String linkUrl;

	/**
	 * Kept as the JSON string, not parsed into a date.
	 */
	@JsonProperty("dateCreated")
	private String dateCreated;

	public String getTitle() {
		return title;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
