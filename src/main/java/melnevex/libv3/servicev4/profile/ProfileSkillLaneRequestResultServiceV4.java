/*
 * Response envelope for the SkillLane profile call; its data holds the connection flag and email,
 * and unknown fields are ignored.
 */
package melnevex.libv3.servicev4.profile;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.libv3.servicev4.profile.model.SkillLaneProfileInfoServiceV4;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileSkillLaneRequestResultServiceV4 extends ApiResponse<SkillLaneProfileInfoServiceV4>{

}
