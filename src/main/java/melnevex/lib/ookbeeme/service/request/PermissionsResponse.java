package melnevex.lib.ookbeeme.service.request;

import java.util.List;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The user's permissions; the payload is a list of PermissionInfo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PermissionsResponse extends ApiResponse<List<PermissionInfo>> {
}
