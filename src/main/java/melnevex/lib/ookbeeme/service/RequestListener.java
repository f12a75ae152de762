package melnevex.lib.ookbeeme.service;

import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * RoboSpice listener that hands a failure on as a ServiceError. A listener overrides the pair it
 * needs: onSuccess/onFailure, onRequestSuccess/onRequestFailure(ServiceError) or onRequestFailed.
 */
public abstract class RequestListener<T> implements com.octo.android.robospice.request.listener.RequestListener<T> {

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        onRequestFailure(new ServiceError(spiceException));
    }

    public void onRequestFailure(ServiceError error) {
        onRequestFailed(error);
    }

    public void onRequestFailed(ServiceError error) {
        onFailure(error);
    }

    public void onFailure(ServiceError error) {
    }

    @Override
    public void onRequestSuccess(T result) {
        onSuccess(result);
    }

    public void onSuccess(T result) {
    }
}
