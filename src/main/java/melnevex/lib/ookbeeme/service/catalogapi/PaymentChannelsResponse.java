package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.b.a.a.i_2;

/**
 * Response type of paymentChannelsRequest; the payload is an ItemsWrapper.
 */
@i_2(ignoreUnknown = true)
public class PaymentChannelsResponse extends ApiResponse<ItemsWrapper> { }
