package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A SkillLane course of the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneCourseResult extends ApiResponse<SkillLaneCourseInfo> {
}
