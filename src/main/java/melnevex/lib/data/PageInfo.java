package melnevex.lib.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One page file of a PDF issue.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageInfo extends FileInfo {
}
