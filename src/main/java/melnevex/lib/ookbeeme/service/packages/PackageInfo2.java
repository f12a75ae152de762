/*
 * Jackson model for one package entry, with a nested PackageKind enum that pairs a display label
 * with an integer code. Unknown JSON keys are skipped, and a field keeps its default when its key
 * is absent.
 */
package melnevex.lib.ookbeeme.service.packages;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackageInfo2 {
    /**
     * This defaults to "0" when the key is missing, and getValueText also maps an explicit JSON
     * null to "0".
     */
    @JsonProperty("valueText")
    private String valueText = "0";

    @JsonProperty("displayKind")
    private int displayKind;

    @JsonProperty("isHidden")
    private boolean hidden;

    @JsonProperty("valueUnitText")
    private String valueUnitText = "day";

    @JsonProperty("value")
    private int value = 0;

    /**
     * toString returns the label. For example, CORPERATE prints "Corporate" and getCode gives 3.
     */
    public enum PackageKind {
        HIDDEN("Hidden",0),
        PERSONAL("Personal",1),
        TRIAL("Trial",2),
        CORPERATE("Corporate",3),
        GANG("Gang",4);

        private String label;
        private int code;
        private PackageKind(String label, int code) {
            this.label = label;
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return label;
        }
    }
    public String getValueText() {
        return valueText == null ? "0": valueText;
    }

    public int getDisplayKind() {
        return displayKind;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getValueUnitText() {
        return valueUnitText;
    }

    public int getValue() {
        return value;
    }
}
