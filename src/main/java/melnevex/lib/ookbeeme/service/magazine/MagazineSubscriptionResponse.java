/*
 * ApiResponse wrapper whose data is one MagazineSubscription, with unknown JSON keys ignored.
 */
package melnevex.lib.ookbeeme.service.magazine;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineSubscriptionResponse extends ApiResponse<MagazineSubscription> {

}
