/*
 * Authorized GET whose JSON body becomes a BooleanResponse. loadDataFromNetwork simply delegates
 * to fetchBoolean.
 */
package melnevex.lib.ookbeeme.service.request;

public class BooleanRequest extends AuthorizedRequest {

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchBoolean();
	}

	public BooleanRequest(String url, ApiClient author) {
		super(BooleanResponse.class, url, author);
	}

	public BooleanResponse fetchBoolean() throws Exception {
		// No URI template variables are supplied.
		return getAuthorRest().getForObject(getUrl(), BooleanResponse.class, new Object[0]);
	}

}
