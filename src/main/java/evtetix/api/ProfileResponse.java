package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.b.a.a.i_2;

/**
 * Payload is a UserProfile. FetchProfileRequest returns this type.
 */
@i_2(ignoreUnknown = true)
public class ProfileResponse extends ApiResponse<UserProfile> {
}
