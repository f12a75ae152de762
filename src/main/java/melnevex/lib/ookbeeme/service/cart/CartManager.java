/*
 * Holds one shared cart context: the first getInstance call creates the instance, and init stores
 * the session, user and device ids and builds a CartRequests from them. getCartRequests returns
 * null until init has run.
 */
package melnevex.lib.ookbeeme.service.cart;

public class CartManager {
    private static CartManager instance = null;
    private CartRequests cartRequests;
    private String sessionId;
    private String userId;
    private String deviceId;
    /**
     * The ids start as empty strings, so the getters return "" rather than null before init.
     */
    private CartManager (){
        sessionId = "";
        userId = "";
        deviceId = "";
    }

    public static CartManager getInstance(){
        if (instance == null){
            instance = new CartManager();
        }
        return  instance;
    }

    public void init(String sessionId, String userId, String deviceId){
        this.sessionId = sessionId;
        this.userId = userId;
        this.deviceId = deviceId;
        // The session id is passed as the access token and the device id becomes the etc5 value.
        // The retailer code is an empty string, and userId is kept here only.
        cartRequests = new CartRequests(sessionId, "", deviceId);
    }

    public CartRequests getCartRequests() {
        return cartRequests;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
