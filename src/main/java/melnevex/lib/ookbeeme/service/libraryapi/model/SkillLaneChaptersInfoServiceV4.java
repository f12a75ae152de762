/*
 * Chapter entry bound from JSON with its id, name, duration kept as text, and preview flag, plus
 * parent part and course fields that no JSON key maps to, so they stay null until their setters
 * are called.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneChaptersInfoServiceV4 implements Serializable{

	@JsonProperty("duration")
	private String duration;

	@JsonProperty("preview")
	private boolean preview;

	@JsonProperty("id")
	private String id;

	@JsonProperty("name")
	private String name;
	
	//Add optional that not include in json. 
	private String parentID;
	private String parentName;
	private String parentCourseID;

	public String getId() {
		return id;
	}

	public String getDuration() {
		return duration;
	}

	/**
	 * Exposes the JSON field preview; true means the chapter is flagged as having a preview.
	 */
	public boolean isHavePreview() {
		return preview;
	}

	public String getName() {
		return name;
	}

	public String getParentID() {
		return parentID;
	}

	/**
	 * Must be set after deserialization, because the JSON carries no parent id and this field is
	 * null until then.
	 */
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getParentCourseID() {
		return parentCourseID;
	}

	public void setParentCourseID(String parentCourseID) {
		this.parentCourseID = parentCourseID;
	}

}
