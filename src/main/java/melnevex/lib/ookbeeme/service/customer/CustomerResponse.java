package melnevex.lib.ookbeeme.service.customer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The class of json response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerResponse extends ApiResponse<CustomerInfo> {

}
