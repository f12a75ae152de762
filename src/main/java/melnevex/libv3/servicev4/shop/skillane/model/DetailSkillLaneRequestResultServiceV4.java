/*
 * Response wrapper whose payload, via the shared ApiResponse base, is the course detail in
 * SkillLaneInfoServiceV4.
 */
package melnevex.libv3.servicev4.shop.skillane.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DetailSkillLaneRequestResultServiceV4 extends ApiResponse<SkillLaneInfoServiceV4> {
}
