/*
 * Stands in for the account backends (accounts.example, auth.api.example, user.example): sign-in checked
 * against the accounts of stubs/backend/data.json, tokens, profile, password change and the account's
 * registered devices. Sessions and every change are kept in memory only.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer.Call;
import backend.BackendServer.Failure;

@SuppressWarnings("unchecked")
class Accounts {

    private final List<Map<String, Object>> accounts;
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<String, Map<String, Object>>();

    Accounts(Map<String, Object> data, Shop shop) {
        accounts = (List<Map<String, Object>>) data.get("accounts");
        shop.accounts = this;
    }

    /** Whether the signed-in user of the request follows the author, publisher, category or
     *  magazine the query names. */
    boolean follows(Call c, Map<String, String> query) {
        String token = c.token();
        Map<String, Object> a = token == null ? null : sessions.get(token);
        if (a == null)
            return false;
        for (Map<String, Object> f : (List<Map<String, Object>>) a.get("follows"))
            if (String.valueOf(f.get("id")).equals(query.get(String.valueOf(f.get("kind")))))
                return true;
        return false;
    }

    /**
     * Email (or user name) and password against the accounts. With a client id (or on the meauth
     * path) the device is registered too, and an unknown device past the account's maxDevices is
     * refused with 403 MaximumDeviceLimitReached.
     */
    synchronized Object signIn(Call c) throws Failure {
        String email = c.param("email", "userName", "username", "login");
        String password = c.param("password");
        if (email == null || password == null)
            throw new Failure(400, "MissingCredentials", "Email and password are required");
        Map<String, Object> account = null;
        for (Map<String, Object> a : accounts)
            if (email.equalsIgnoreCase((String) a.get("email")))
                account = a;
        if (account == null || !password.equals(account.get("password")))
            throw new Failure(401, "Unauthorized", "Wrong email or password");
        String deviceId = c.param("deviceId");
        boolean register = deviceId != null && (c.param("clientId") != null || c.path.contains("/meauth/"));
        if (register && device(account, deviceId) == null) {
            List<Map<String, Object>> devices = (List<Map<String, Object>>) account.get("devices");
            int max = ((Number) account.get("maxDevices")).intValue();
            if (devices.size() >= max)
                throw new Failure(403, "MaximumDeviceLimitReached", "This account is already used on " + max + " devices");
            Map<String, Object> device = new LinkedHashMap<String, Object>();
            device.put("deviceId", deviceId);
            device.put("displayName", c.param("platform") != null ? c.param("platform") : "Android device");
            device.put("platform", "Android");
            device.put("dateCreated", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new java.util.Date()));
            devices.add(device);
        }
        String token = newSession(account, "at-");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("authToken", token);
        data.put("accessToken", token);
        data.put("userId", account.get("userId"));
        data.put("melnevexId", account.get("userId"));
        data.put("isNewUser", false);
        data.put("email", account.get("email"));
        data.put("displayName", account.get("displayName"));
        data.put("isTestUser", account.get("testUser"));
        return Shop.one("data", data);
    }

    /** A service token for a signed-in auth token. */
    Object token(Call c) throws Failure {
        String authToken = c.param("authToken", "token", "accessToken");
        Map<String, Object> account = authToken == null ? null : sessions.get(authToken);
        if (account == null)
            account = user(c, null);
        String token = newSession(account, "tk-");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("token", token);
        data.put("accessToken", token);
        data.put("userId", account.get("userId"));
        data.put("expiresIn", 86400);
        return Shop.one("data", data);
    }

    Object profile(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", a.get("userId"));
        data.put("userId", a.get("userId"));
        data.put("username", a.get("email"));
        data.put("email", a.get("email"));
        data.put("emailAddress", a.get("email"));
        data.put("displayName", a.get("displayName"));
        data.put("name", a.get("firstName"));
        data.put("firstName", a.get("firstName"));
        data.put("lastname", a.get("lastName"));
        data.put("lastName", a.get("lastName"));
        data.put("gender", a.get("gender"));
        data.put("isTestUser", a.get("testUser"));
        return Shop.one("data", data);
    }

    synchronized Object changePassword(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        String old = c.param("oldPassword", "currentPassword");
        String fresh = c.param("newPassword", "password");
        if (old == null || !old.equals(a.get("password")))
            throw new Failure(400, "WrongPassword", "The current password is wrong");
        if (fresh == null || fresh.length() < 6)
            throw new Failure(400, "InvalidPassword", "The new password needs at least 6 characters");
        a.put("password", fresh);
        return result(true, "Password changed");
    }

    synchronized Object devices(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> d : (List<Map<String, Object>>) a.get("devices")) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            String id = (String) d.get("deviceId");
            item.put("deviceId", id);
            item.put("deviceLocalId", id.substring(id.indexOf('/') + 1));
            item.put("deviceLocalIdText", id);
            item.put("deviceClass", 1);
            item.put("deviceClassText", d.get("platform"));
            item.put("displayName", d.get("displayName"));
            item.put("dateCreated", d.get("dateCreated"));
            item.put("devicePlatform", d.get("platform"));
            list.add(item);
        }
        return Shop.one("data", Shop.one("items", list));
    }

    synchronized Object removeDevice(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        Map<String, Object> d = device(a, c.group(2));
        if (d == null)
            throw new Failure(404, "DeviceNotFound", "No such device");
        ((List<Object>) a.get("devices")).remove(d);
        return result(true, "Device removed");
    }

    private Map<String, Object> device(Map<String, Object> account, String deviceId) {
        for (Map<String, Object> d : (List<Map<String, Object>>) account.get("devices"))
            if (deviceId.equals(d.get("deviceId")) || deviceId.equals("deva/" + d.get("deviceId"))
                    || ("deva/" + deviceId).equals(d.get("deviceId")))
                return d;
        return null;
    }

    /**
     * The signed-in account of the request: by the Authorization token, which must belong to the
     * user id of the path if one is given, or by a token given in the path itself.
     */
    Map<String, Object> user(Call c, String pathId) throws Failure {
        String token = c.token();
        Map<String, Object> a = token == null ? null : sessions.get(token);
        if (a != null) {
            if (pathId != null && !pathId.equals(a.get("userId")) && !pathId.equals(token))
                throw new Failure(403, "Forbidden", "Token of another user");
            return a;
        }
        if (pathId != null && sessions.get(pathId) != null)
            return sessions.get(pathId);
        throw new Failure(401, "Unauthorized", "Sign in first");
    }

    private String newSession(Map<String, Object> account, String prefix) {
        String token = prefix + UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account);
        return token;
    }

    static Map<String, Object> result(boolean success, String message) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("isSuccess", success);
        data.put("message", message);
        Map<String, Object> m = Shop.one("data", data);
        m.put("isSuccess", success);
        m.put("message", message);
        return m;
    }
}
