/*
 * Jackson fills data and error from a reply. isSuccess judges only by whether an error object
 * arrived, so a reply with neither field counts as success with null data.
 */
package melnevex.lib.ookbeeme.service;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Envelope of the service replies: the payload under "data", a failure under "error".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResponse<T> {

    @JsonProperty("data")
    private T data;

    @JsonProperty("error")
    private ServiceError error;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public ServiceError getError() {
        return error;
    }

    public void setError(ServiceError error) {
        this.error = error;
    }

    /**
     * Keeps isSuccess out of the serialized JSON.
     */
    @JsonIgnore
    public boolean isSuccess() {
        return error == null;
    }
}
