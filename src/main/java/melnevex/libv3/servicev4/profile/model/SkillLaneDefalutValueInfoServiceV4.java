/*
 * Holds the single string read from the JSON field named value.
 */
package melnevex.libv3.servicev4.profile.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class SkillLaneDefalutValueInfoServiceV4 {

	@JsonProperty("value")
	private String value;
	
	public String getValue(){
		return value;
	}
}
