package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Adds (PUT or POST) or removes (DELETE) one item of the user's library. True once the server has
 * taken the call; a failure ends in the exception.
 */
public class LibraryManageJsonRequest extends AuthorizedRequest<Boolean> {

    private HttpMethod method;
    private String bookId;

    public LibraryManageJsonRequest(String url, HttpMethod method, ApiClient author, String bookId) {
        super(Boolean.class, url, author);
        this.method = method;
        this.bookId = bookId;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        HttpEntity<Object> entity = null;
        if (method != HttpMethod.DELETE) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("bookId", bookId);
            entity = new HttpEntity<Object>(data);
        }
        getAuthorRest().exchange(getUrl(), method, entity, LibraryCore.class);
        return true;
    }
}
