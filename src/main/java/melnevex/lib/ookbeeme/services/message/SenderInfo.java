/*
 * Binds a sender's id, name and image URL from JSON. There are no getters, and an absent senderId
 * stays zero.
 */
package melnevex.lib.ookbeeme.services.message;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The sender of messages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SenderInfo {

	@JsonProperty("senderId")
	private int senderId;

	@JsonProperty("name")
	private String name;

	@JsonProperty("imageUrl")
	private String imageUrl;
}
