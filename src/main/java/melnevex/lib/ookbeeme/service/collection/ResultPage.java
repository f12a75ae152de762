package melnevex.lib.ookbeeme.service.collection;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of referral results; its entries are under "items" like a ResultList.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultPage extends ResultList {
}
