package melnevex.lib.ookbeeme.service;

/**
 * Request base for the services that sign each call with the user's token, the app code, the
 * token version and the device id.
 */
public abstract class BaseRestService<T> extends NetworkDataLoader<T> {

    protected String mAuthorizeToken;
    protected String mAppCode;
    protected int mTokenVersion;
    protected String mDeviceId;

    public BaseRestService(String url, Class<T> clazz, String appCode) {
        super(url, clazz);
        this.mAppCode = appCode;
    }

    public void setAuthorzieToken(String token) {
        this.mAuthorizeToken = token;
    }

    public void setTokenVersion(int tokenVersion) {
        this.mTokenVersion = tokenVersion;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    /**
     * Each header is added only when its value is set; a token version of 0 or less sends none.
     */
    @Override
    protected void addCustomHeaders(org.springframework.http.HttpHeaders headers) {
        super.addCustomHeaders(headers);
        if (mAuthorizeToken != null) {
            headers.set("Authorization", "Token token=\"" + mAuthorizeToken + "\"");
        }
        if (mAppCode != null) {
            headers.set("Melnevex-AppCode", mAppCode);
        }
        if (mTokenVersion > 0) {
            headers.set("TokenVersion", "" + mTokenVersion);
        }
        if (mDeviceId != null) {
            headers.set("DeviceId", mDeviceId);
        }
    }
}
