/*
 * Jackson fills the five per-star vote counts from the keys rate1 to rate5 and the overall rating
 * from overallRating, and a missing key leaves 0. The overall rating is read as sent rather than
 * computed here from the counts, and unknown keys are skipped.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Rating summary of an item: how many votes each star count got, and the overall rating.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemRatingInfo implements Serializable {
    @JsonProperty("rate1")
    private int rate1;
    @JsonProperty("rate2")
    private int rate2;
    @JsonProperty("rate3")
    private int rate3;
    @JsonProperty("rate4")
    private int rate4;
    @JsonProperty("rate5")
    private int rate5;
    @JsonProperty("overallRating")
    private double overallRating;

    public int getRate1() {
        return rate1;
    }

    public int getRate2() {
        return rate2;
    }

    public int getRate3() {
        return rate3;
    }

    public int getRate4() {
        return rate4;
    }

    public int getRate5() {
        return rate5;
    }

    public double getOverallRating() {
        return overallRating;
    }
}
