package melnevex.lib.ookbeeme.service;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply whose payload is a success flag with a message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResult extends ApiResponse<evtetix.api.ApiResult> {

    /**
     * A successful result, for calls whose reply body is not read.
     */
    public static ApiResult create() {
        ApiResult result = new ApiResult();
        evtetix.api.ApiResult data = new evtetix.api.ApiResult();
        data.setSuccess(true);
        result.setData(data);
        return result;
    }
}
