package melnevex.libv3.callback;

import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.request.TokenResponse;

/**
 * The error path receives a TokenResponse, while the result path receives a ServiceError.
 */
public interface ServiceCallback {
    public void onServiceStarted();

    public void onServiceResult(ServiceError result);

    public void onServiceError(TokenResponse response);
}
