package melnevex.lib.ookbeeme.service.request;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * The template getAuthorRest() hands out: its request factory signs every request.
 */
public class RestHttpWrapper extends RestTemplate {

    public RestHttpWrapper(ClientHttpRequestFactory requestFactory) {
        super(requestFactory);
    }
}
