/*
 * ApiResponse carrying one MagazineIssue, the result of the factory's magazineIssueRequest.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineIssueResponse extends ApiResponse<MagazineIssue> {

}
