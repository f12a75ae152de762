/*
 * Profile data read from JSON: the connect flag, read through isConnected and false when absent,
 * plus the email.
 */
package melnevex.libv3.servicev4.profile.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class SkillLaneProfileInfoServiceV4 {

	@JsonProperty("connect")
	private boolean connect;
	
	@JsonProperty("email")
	private String email;
	
	public boolean isConnected(){
		return connect;
	}
	
	public String getEmail(){
		return email;
	}
	
}
