/*
 * Wraps the "result" array, each element read into MetaMagazineIssueInfo, the same element type
 * the issue-meta answer uses; the list is null when the key is absent.
 */
package melnevex.libv3.service.shop;

import java.util.List;

import melnevex.lib.data.MetaMagazineIssueInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Codes of the books of one author, one page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaBookRequestResult {
    @JsonProperty("result")
    private List<MetaMagazineIssueInfo> result;

    public List<MetaMagazineIssueInfo> getResult() {
        return result;
    }
}
