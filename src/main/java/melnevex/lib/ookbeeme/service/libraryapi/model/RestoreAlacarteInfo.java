/*
 * Decoded from the reply's isSuccess and message keys; success is false and message null when they
 * are missing, and any other keys are skipped.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Outcome of putting back or removing a library item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestoreAlacarteInfo {

	@JsonProperty("isSuccess")
	private boolean success;

	@JsonProperty("message")
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
