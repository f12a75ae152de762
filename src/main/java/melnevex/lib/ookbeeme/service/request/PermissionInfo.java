/*
 * Jackson model that binds the id and permissionLevel keys into private ints, which have no
 * accessors.
 */
package melnevex.lib.ookbeeme.service.request;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PermissionInfo {
	@JsonProperty("id")
	private int id;
	@JsonProperty("permissionLevel")
	private int permissionLevel;
}
