/*
 * Typed response envelope whose payload Jackson binds as ListUserSyncBookMarkInfo, ignoring
 * unknown JSON keys.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSyncBookMarkCore extends ApiResponse<ListUserSyncBookMarkInfo> {
}
