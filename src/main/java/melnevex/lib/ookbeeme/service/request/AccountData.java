/*
 * Jackson fills this read-only profile from the account service's JSON and skips unknown keys. The
 * fields have no setters, so after parsing only the package-private constructor sets values;
 * ApiClient.getProfile uses it to build a fallback profile. Several getters are aliases over one
 * field.
 */
package melnevex.lib.ookbeeme.service.request;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.io.Serializable;

/**
 * The signed-in user's profile as the account service returns it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountData implements Serializable {

    @JsonProperty("userId")
    private int userId;
    @JsonProperty("memberId")
    private int memberId;
    @JsonProperty("userName")
    private String userName;
    @JsonProperty("name")
    private String name;
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("email")
    private String email;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("region")
    private String region;
    @JsonProperty("token")
    private String token;
    @JsonProperty("subscription")
    private Subscription subscription;

    public AccountData() {
    }

    /**
     * Only the id, user name and email are set; every other field stays 0, null or false, and
     * subscription is null.
     */
    AccountData(int userId, String userName, String email) {
        this.userId = userId;
        this.userName = userName;
        this.email = email;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * getId and getNumericId both return userId, the same value as getUserId.
     */
    public int getId() {
        return userId;
    }

    public int getNumericId() {
        return userId;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns the same value as getUserName; both spellings read userName.
     */
    public String getUsername() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRegion() {
        return region;
    }

    public String getToken() {
        return token;
    }

    /**
     * Null when the JSON has no "subscription" object.
     */
    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * The user's subscription plan; none is active unless the service says so.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Subscription implements Serializable {
        @JsonProperty("planId")
        private String planId;
        /**
         * The JSON key "isActive" maps to this field; when the key is absent, isActive() is false.
         */
        @JsonProperty("isActive")
        private boolean active;

        public String getPlanId() {
            return planId;
        }

        public boolean isActive() {
            return active;
        }
    }
}
