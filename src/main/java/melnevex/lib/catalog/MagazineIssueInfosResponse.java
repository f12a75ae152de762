/*
 * Wraps the GetMagazineIssueInfosResult array, decoding each issue as a BookInfo2; the list is
 * null when the reply lacks that key.
 */
package melnevex.lib.catalog;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineIssueInfosResponse {
    @JsonProperty("GetMagazineIssueInfosResult")
    private List<BookInfo2> magazineIssueInfos;

    public List<BookInfo2> getMagazineIssueInfos() {
        return magazineIssueInfos;
    }
}
