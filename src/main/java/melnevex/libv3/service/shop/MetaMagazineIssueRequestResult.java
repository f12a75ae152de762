/*
 * Wraps the "result" array of entries read into MetaMagazineIssueInfo; the list is null when the
 * key is absent, and unknown top-level keys are skipped.
 */
package melnevex.libv3.service.shop;

import java.util.List;

import melnevex.lib.data.MetaMagazineIssueInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Codes of the issues of one magazine, one page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaMagazineIssueRequestResult {
    @JsonProperty("result")
    private List<MetaMagazineIssueInfo> result;

    public List<MetaMagazineIssueInfo> getResult() {
        return result;
    }
}
