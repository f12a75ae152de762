package melnevex.libv3.service.shop;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * What the signed-in user follows, of the asked types.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserFollowRequestResult {
    @JsonProperty("result")
    private List<GetUserFollowInfo> result;

    public List<GetUserFollowInfo> getResult() {
        return result;
    }
}
