package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The streaming URLs of a SkillLane chapter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneChapterStreamingUrlResult extends ApiResponse<SkillLaneChapterStreamingUrlInfo> {
}
