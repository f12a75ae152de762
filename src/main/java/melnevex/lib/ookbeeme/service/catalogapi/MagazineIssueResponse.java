package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.b.a.a.i_2;

@i_2(ignoreUnknown = true)
public class MagazineIssueResponse extends ApiResponse<MagazineIssue> {

}
