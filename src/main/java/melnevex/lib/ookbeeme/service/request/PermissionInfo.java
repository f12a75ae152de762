package melnevex.lib.ookbeeme.service.request;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * No getters or setters, so only deserialization fills id and permissionLevel.
 */
@i_2(ignoreUnknown = true)
public class PermissionInfo {
	@m("id")
	private int id;
	@m("permissionLevel")
	private int permissionLevel;
}
