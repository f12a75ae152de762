/*
 * Maps the JSON field enabled to a boolean read through isEnabled(). It is false when the field is
 * absent.
 */
package melnevex.lib.ookbeeme.service.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The tester flag of a user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestUserFlags {

    @JsonProperty("enabled")
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
