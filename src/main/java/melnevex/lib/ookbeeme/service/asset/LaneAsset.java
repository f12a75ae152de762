/*
 * Pairs a lane ISBN with an asset URL. Jackson or the string constructor can fill it, and toJson
 * writes it back, all through the same two key constants.
 */
package melnevex.lib.ookbeeme.service.asset;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LaneAsset {

    private static final String LANE_ISBN_KEY = "laneIsbn";
    private static final String ASSET_URL_KEY = "assetUrl";

    @JsonProperty(LANE_ISBN_KEY)
    private String laneIsbn;

    @JsonProperty(ASSET_URL_KEY)
    private String assetUrl;

    public LaneAsset() {
    }

    /**
     * getString throws when a key is missing and the exception is dropped. A missing laneIsbn
     * therefore leaves both fields null, while a missing assetUrl leaves only that field null.
     */
    public LaneAsset(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            this.laneIsbn = jsonObject.getString(LANE_ISBN_KEY);
            this.assetUrl = jsonObject.getString(ASSET_URL_KEY);
        } catch (JSONException e) {
        }
    }

    public String getLaneIsbn() {
        return laneIsbn;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    /**
     * org.json drops a key whose value is null, so a null field is left out of the result instead
     * of being written as null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(LANE_ISBN_KEY, laneIsbn);
            jsonObject.put(ASSET_URL_KEY, assetUrl);
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
