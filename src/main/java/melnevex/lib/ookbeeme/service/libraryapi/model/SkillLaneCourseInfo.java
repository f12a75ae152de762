/*
 * Serializable course bound from JSON with an id, a name and its list of parts, each part parsed
 * as SkillLanePartsInfoServiceV4.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneCourseInfo implements Serializable{

	@JsonProperty("id")
	private int id;

	@JsonProperty("name")
	private String name;

	@JsonProperty("parts")
	private List<SkillLanePartsInfoServiceV4> parts;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the deserialized list itself, which is null when the JSON has no parts key.
	 */
	public List<SkillLanePartsInfoServiceV4> getParts() {
		return parts;
	}

}
