/*
 * Fetches the SkillLane connect value with an HTTP GET on the given URL. The constructor passes
 * the app token to the base class, sets the user's access token for authorization and selects
 * token version 2, all before loadDataFromNetwork can run.
 */
package melnevex.libv3.servicev4.profile;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.BaseRestService;

public class ObGetSkillLaneConnectServiceV4 extends BaseRestService<DefaultValueSkillLaneRequestResultServiceV4>{
	
	public ObGetSkillLaneConnectServiceV4(String url, String accessToken){
		super(url, DefaultValueSkillLaneRequestResultServiceV4.class, AppConfig.appToken);
		setAuthorzieToken(accessToken);
		setTokenVersion(2);
	}

	@Override
	public DefaultValueSkillLaneRequestResultServiceV4 loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), DefaultValueSkillLaneRequestResultServiceV4.class);
	}

}
