/*
 * Uploads avatar image bytes by an authorised PUT to the URL and reads the reply as
 * AvatarCommitResponse; no app id is sent.
 */
package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.BaseRestService;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Puts the JPEG bytes of an avatar to the upload target URL.
 */
public class AvatarUploadRequest extends BaseRestService<AvatarCommitResponse> {

    private byte[] buffer;

    public AvatarUploadRequest(String url, String token, ApiClient account, byte[] buffer) {
        super(url, AvatarCommitResponse.class, null);
        setAuthorzieToken(token);
        this.buffer = buffer;
    }

    @Override
    public AvatarCommitResponse loadDataFromNetwork() throws Exception {
        RestTemplate rest = getCustomHeaderRest();
        // Adds a byte-array converter to the template's list so the byte[] body can be written;
        // the reply is read with the converters already there.
        rest.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        HttpHeaders headers = new HttpHeaders();
        // Marks the body as image/jpeg for the upload target.
        headers.setContentType(new MediaType("image", "jpeg"));
        return rest.exchange(getUrl(), HttpMethod.PUT, new HttpEntity<byte[]>(buffer, headers), AvatarCommitResponse.class).getBody();
    }
}
