/*
 * Binds memberType and permissionLevel from JSON. There are no getters, and an absent
 * permissionLevel stays at zero.
 */
package melnevex.lib.ookbeeme.service.request;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The reader's membership for a book's pages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberInfo {

	@JsonProperty("memberType")
	private String memberType;

	@JsonProperty("permissionLevel")
	private int permissionLevel;
}
