/*
 * ApiResponse carrying an ItemsWrapper, the result of the factory's paymentChannelsRequest.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentChannelsResponse extends ApiResponse<ItemsWrapper> { }
