/*
 * Reads the JSON answer on two levels: "result" is an object whose "sublistReviewsInfo" array
 * holds the reviews, each with a user id, a title, an integer rating and a body. The review list
 * starts as an empty ArrayList, so when the key is absent getSublistReviewsInfo returns an empty
 * list rather than null; result itself has no default and is null if missing. All three classes
 * are Serializable and skip unknown keys.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The reviews of an item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemReviewRequestResult implements Serializable {
    @JsonProperty("result")
    private ReviewList result;

    public ReviewList getResult() {
        return result;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ReviewList implements Serializable {
        @JsonProperty("sublistReviewsInfo")
        private List<ReviewInfo> sublistReviewsInfo = new ArrayList<ReviewInfo>();

        public List<ReviewInfo> getSublistReviewsInfo() {
            return sublistReviewsInfo;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ReviewInfo implements Serializable {
        @JsonProperty("userId")
        private String userId;
        @JsonProperty("title")
        private String title;
        @JsonProperty("rating")
        private int rating;
        @JsonProperty("body")
        private String body;

        public String getUserId() {
            return userId;
        }

        public String getTitle() {
            return title;
        }

        public int getRating() {
            return rating;
        }

        public String getBody() {
            return body;
        }
    }
}
