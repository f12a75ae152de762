package melnevex.lib.ookbeeme.service;

/**
 * Holds the base URLs of a versioned API.
 */
public class BaseApi {

    private String v1BaseUrl;
    private String v3BaseUrl;

    public BaseApi(String v1BaseUrl, String v3BaseUrl) {
        this.v1BaseUrl = v1BaseUrl;
        this.v3BaseUrl = v3BaseUrl;
    }

    /**
     * Base of the purchase (OBPI) paths, which the version 3 API serves.
     */
    public String getObpiUrl() {
        return v3BaseUrl;
    }
}
