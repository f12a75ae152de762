package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The account profile; the payload is one AccountData.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountLoginResponse extends ApiResponse<AccountData> {
}
