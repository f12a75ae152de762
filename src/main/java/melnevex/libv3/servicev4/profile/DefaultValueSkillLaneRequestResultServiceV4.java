/*
 * Response envelope for the SkillLane connect call, carrying a single string value. Unknown JSON
 * fields are skipped during parsing.
 */
package melnevex.libv3.servicev4.profile;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.libv3.servicev4.profile.model.SkillLaneDefalutValueInfoServiceV4;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultValueSkillLaneRequestResultServiceV4 extends ApiResponse<SkillLaneDefalutValueInfoServiceV4>{

}
