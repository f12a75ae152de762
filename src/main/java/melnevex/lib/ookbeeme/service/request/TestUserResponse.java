package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.b.a.a.i_2;

/**
 * Unknown fields are skipped; the payload is one TestUserInfo.
 */
@i_2(ignoreUnknown = true)
public class TestUserResponse extends ApiResponse<TestUserInfo> {
}
