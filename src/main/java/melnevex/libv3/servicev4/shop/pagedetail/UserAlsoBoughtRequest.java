/*
 * RoboSpice request for an also-bought list. loadDataFromNetwork sends a GET to the stored URL
 * through getCustomHeaderRest() and maps the response body to UserAlsoBoughtResult.
 */
package melnevex.libv3.servicev4.shop.pagedetail;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.libv3.servicev4.shop.pagedetail.model.UserAlsoBoughtResult;

public class UserAlsoBoughtRequest extends BaseRestService<UserAlsoBoughtResult> {
    public UserAlsoBoughtRequest(String url, String appcode) {
        super(url, UserAlsoBoughtResult.class, appcode);
    }

    @Override
    public UserAlsoBoughtResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), UserAlsoBoughtResult.class);
    }

}
