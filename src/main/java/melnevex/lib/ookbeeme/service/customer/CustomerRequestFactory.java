/*
 * Builds the account-service request that fetches the customer for a token. The base URL is read
 * on every call, so it follows whatever ApiUrls returns at that moment.
 */
package melnevex.lib.ookbeeme.service.customer;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.task.ApiUrls;

public class CustomerRequestFactory {

  private static final String ROOT_PATH = "melnevex/";

  private static final String ME_PATH = "me/";

  private static final String API_PATH = "api/";

  private String getBaseUrl() {
    return ApiUrls.getAccountServiceUrl();
  }

  public SpringAndroidSpiceRequest<CustomerResponse> buildRequest(String token) {

    // Adds no separator before api/, so the base must end in a slash; with token abc the path
    // after the base is api/melnevex/abc/me/.
    String url = new StringBuilder().append(getBaseUrl()).append(API_PATH).append(ROOT_PATH).append(token).append("/").append(ME_PATH).toString();

    return new SocialAuthResponse(url);
  }
}
