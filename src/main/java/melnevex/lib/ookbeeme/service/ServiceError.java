package melnevex.lib.ookbeeme.service;

import com.octo.android.robospice.persistence.exception.SpiceException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * A failed call: the "error" object of a reply, or the exception a request ended with. The status
 * code is the HTTP status when the server answered, 0 otherwise; the error code and message are
 * those of the answer's "error" object when it has one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceError {

    @JsonProperty("code")
    private String errorCode;

    @JsonProperty("message")
    private String message;

    private int statusCode;

    public ServiceError() {
    }

    public ServiceError(SpiceException e) {
        Throwable cause = e;
        while (cause != null && !(cause instanceof HttpStatusCodeException)) {
            cause = cause.getCause();
        }
        if (cause != null) {
            HttpStatusCodeException httpError = (HttpStatusCodeException) cause;
            statusCode = httpError.getStatusCode().value();
            errorCode = String.valueOf(statusCode);
            message = httpError.getStatusText();
            // An error answer names its code and message in its "error" object.
            try {
                JsonNode error = new ObjectMapper().readTree(httpError.getResponseBodyAsString()).path("error");
                if (error.path("code").isTextual()) {
                    errorCode = error.path("code").getTextValue();
                }
                if (error.path("message").isTextual()) {
                    message = error.path("message").getTextValue();
                }
            } catch (Exception notJson) {
                // a body that is not JSON leaves the status text
            }
        } else {
            message = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }
}
