/*
 * Holds the expiry part of a library item as the JSON reply gives it: a date string plus the time
 * left split into days, hours, minutes, seconds and milliseconds, read-only once decoded.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * When a library item expires, and the time left.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMagazineLibraryExpiredInfo {

	@JsonProperty("expireDate")
	private String expireDate;

	/**
	 * Each time part stays 0 when the reply leaves it out, and the date stays null.
	 */
	@JsonProperty("days")
	private int days;

	@JsonProperty("hours")
	private int hours;

	@JsonProperty("minutes")
	private int minutes;

	@JsonProperty("seconds")
	private int seconds;

	@JsonProperty("milliseconds")
	private int milliseconds;

	public String getExpireDate() {
		return expireDate;
	}

	public int getDays() {
		return days;
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getSeconds() {
		return seconds;
	}

	public int getMilliseconds() {
		return milliseconds;
	}
}
