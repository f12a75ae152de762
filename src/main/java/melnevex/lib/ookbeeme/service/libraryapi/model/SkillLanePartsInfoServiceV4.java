/*
 * Serializable course part bound from JSON, holding its course id, id, name and position, and the
 * chapters inside it as ChapterItem objects.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.v3.skilllane.model.ChapterItem;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLanePartsInfoServiceV4 implements Serializable{

	@JsonProperty("course_id")
	private String courseID;

	@JsonProperty("id")
	private String id;

	@JsonProperty("name")
	private String name;

	/**
	 * Position arrives as a string, so comparing two values directly is lexicographic and "10"
	 * sorts before "2".
	 */
	@JsonProperty("position")
	private String position;

	@JsonProperty("chapters")
	private List<ChapterItem> chapters;

	public String getPosition() {
		return position;
	}
	
	public String getId() {
		return id;
	}

	public List<ChapterItem> getChapters() {
		return chapters;
	}

	public String getName() {
		return name;
	}

	public String getCourseID() {
		return courseID;
	}

}
