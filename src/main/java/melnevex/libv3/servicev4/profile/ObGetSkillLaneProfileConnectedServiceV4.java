/*
 * Fetches the SkillLane profile with an HTTP GET on the given URL, parsing it into the connect
 * flag and email. The setup matches the connect call: the app token goes to the base class, the
 * access token is set for authorization, and token version 2 is used.
 */
package melnevex.libv3.servicev4.profile;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.BaseRestService;

public class ObGetSkillLaneProfileConnectedServiceV4 extends BaseRestService<ProfileSkillLaneRequestResultServiceV4>{
	
	public ObGetSkillLaneProfileConnectedServiceV4(String url, String accessToken){
		super(url, ProfileSkillLaneRequestResultServiceV4.class, AppConfig.appToken);
		setAuthorzieToken(accessToken);
		setTokenVersion(2);
	}
	
	@Override
	public ProfileSkillLaneRequestResultServiceV4 loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), ProfileSkillLaneRequestResultServiceV4.class);
	}

}
