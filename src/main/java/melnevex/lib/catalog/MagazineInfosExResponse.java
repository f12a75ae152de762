/*
 * Wraps the GetMagazineInfosExResult array of MagazineInfo2. The list starts empty, so a reply
 * without that key yields an empty list, and setMagazines lets callers replace the list.
 */
package melnevex.lib.catalog;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineInfosExResponse {
    @JsonProperty("GetMagazineInfosExResult")
    private List<MagazineInfo2> magazines = new ArrayList<MagazineInfo2>();

    public List<MagazineInfo2> getMagazines() {
        return magazines;
    }

    public void setMagazines(List<MagazineInfo2> magazines) {
        this.magazines = magazines;
    }
}
