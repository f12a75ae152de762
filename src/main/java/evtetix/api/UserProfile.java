/*
 * Holds a user's account details. Jackson builds it from the annotated keys, or the JSONObject
 * constructor builds it with defaults, and toJson writes it back under the same keys. The username
 * falls back to Guest when the JSON lacks it. getUsername applies the same fallback when a
 * Jackson-built or empty profile has none, which is how AuthManager's starting empty profile gets
 * a name.
 */
package evtetix.api;

import org.json.JSONException;
import org.json.JSONObject;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile {

    /**
     * Used by the JSON constructor for a missing username and by getUsername for a null one.
     */
    public static final String DEFAULT_USERNAME = "Guest";

    public static final String KEY_ID = "id";

    public static final String KEY_USERNAME = "username";

    public static final String KEY_NAME = "name";

    public static final String KEY_LASTNAME = "lastname";

    public static final String KEY_EMAIL = "email";

    public static final String KEY_GENDER = "gender";

    public static final String KEY_AGE = "age";

    public static final String KEY_PERSONAL_ID = "personalid";

    public static final String KEY_MEMBER_TYPE_ID = "memberTypeID";

    public static final String KEY_MEMBER_TYPE_NAME = "memberTypeName";

    /**
     * id and age are ints, so a profile without them reads 0 rather than null.
     */
    @JsonProperty(KEY_ID)
    private int id;

    @JsonProperty(KEY_USERNAME)
    private String username;

    @JsonProperty(KEY_NAME)
    private String name;

    @JsonProperty(KEY_LASTNAME)
    private String lastName;

    @JsonProperty(KEY_EMAIL)
    private String email;

    @JsonProperty(KEY_GENDER)
    private String gender;

    @JsonProperty(KEY_AGE)
    private int age;

    @JsonProperty(KEY_PERSONAL_ID)
    private String personalId;

    @JsonProperty(KEY_MEMBER_TYPE_ID)
    private String memberTypeId;

    @JsonProperty(KEY_MEMBER_TYPE_NAME)
    private String memberTypeName;

    public UserProfile() {
    }

    /**
     * data must not be null. Missing string keys become empty strings and missing numbers become
     * 0; only the username defaults to Guest.
     */
    public UserProfile(JSONObject data) {
        this.id = data.optInt(KEY_ID, 0);
        this.username = data.optString(KEY_USERNAME, DEFAULT_USERNAME);
        this.name = data.optString(KEY_NAME, "");
        this.lastName = data.optString(KEY_LASTNAME, "");
        this.email = data.optString(KEY_EMAIL, "");
        this.gender = data.optString(KEY_GENDER, "");
        this.age = data.optInt(KEY_AGE, 0);
        this.personalId = data.optString(KEY_PERSONAL_ID, "");
        this.memberTypeId = data.optString(KEY_MEMBER_TYPE_ID, "");
        this.memberTypeName = data.optString(KEY_MEMBER_TYPE_NAME, "");
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        // The fallback is stored, so after the first call the field itself holds Guest and toJson
        // writes it.
        if (username == null) username = DEFAULT_USERNAME;
        return username;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getPersonalId() {
        return personalId;
    }

    public String getMemberTypeId() {
        return memberTypeId;
    }

    public String getMemberTypeName() {
        return memberTypeName;
    }

    /**
     * Ints are always written, but a null string field is left out, since JSONObject.put with a
     * null value removes the key. If the result is read back with the JSON constructor, the
     * missing keys get their defaults.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put(KEY_ID, id);
            result.put(KEY_USERNAME, username);
            result.put(KEY_NAME, name);
            result.put(KEY_LASTNAME, lastName);
            result.put(KEY_EMAIL, email);
            result.put(KEY_GENDER, gender);
            result.put(KEY_AGE, age);
            result.put(KEY_PERSONAL_ID, personalId);
            result.put(KEY_MEMBER_TYPE_ID, memberTypeId);
            result.put(KEY_MEMBER_TYPE_NAME, memberTypeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
