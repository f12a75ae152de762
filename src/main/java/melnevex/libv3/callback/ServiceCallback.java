/*
 * Follows a service call through three stages: started, failed with a ServiceError, or finished
 * with a TokenResponse.
 */
package melnevex.libv3.callback;

import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.request.TokenResponse;

public interface ServiceCallback {
    public void onServiceStarted();

    public void onServiceError(ServiceError error);

    public void onServiceResult(TokenResponse response);
}
