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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.Call;
import backend.BackendServer.Failure;

@SuppressWarnings("unchecked")
class Accounts {

    private static final String[] FOLLOW_KINDS = {"", "BookCategory", "MagazineCategory", "Author", "Publisher"};

    private final List<Map<String, Object>> accounts;
    private final Shop shop;
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<String, Map<String, Object>>();

    Accounts(Map<String, Object> data, Shop shop) {
        accounts = (List<Map<String, Object>>) data.get("accounts");
        this.shop = shop;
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
     * Email (or user name) and password against the accounts. With a device id the device is
     * registered too, and an unknown device past the account's maxDevices is refused with 403
     * MaximumDeviceLimitReached.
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
        boolean register = deviceId != null;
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
        data.put("token", token);
        data.put("authToken", token);
        data.put("accessToken", token);
        data.put("userId", account.get("userId"));
        data.put("melnevexId", account.get("userId"));
        data.put("memberId", account.get("userId"));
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
        data.put("memberId", a.get("userId"));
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
        // the reading plan; "0" when the account has none
        Map<String, Object> plan = new LinkedHashMap<String, Object>();
        plan.put("planId", a.get("planId") == null ? "0" : a.get("planId"));
        plan.put("isActive", a.get("planId") != null);
        data.put("subscription", plan);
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
            item.put("id", list.size() + 1);
            item.put("deviceId", id);
            item.put("deviceKey", id);
            item.put("deviceType", d.get("platform"));
            item.put("name", d.get("displayName"));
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

    /** The user's flags (asked before the session has its token): a test user is enabled for
     *  testing. */
    Object flags(Call c) throws Failure {
        Map<String, Object> a = null;
        for (Map<String, Object> account : accounts)
            if (c.group(1).equals(account.get("userId")))
                a = account;
        if (a == null)
            throw new Failure(404, "UserNotFound", "No such user");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("enabled", a.get("testUser"));
        data.put("isTestUser", a.get("testUser"));
        return Shop.one("data", data);
    }

    synchronized Object removeDevice(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        Map<String, Object> d = device(a, c.group(2));
        if (d == null)
            throw new Failure(404, "DeviceNotFound", "No such device");
        ((List<Object>) a.get("devices")).remove(d);
        return result(true, "Device removed");
    }

    // ---------------------------------------------------------------- wish list

    /** {v3}user/{uid}/wish/{contentType}/{code}: whether the item (or its magazine) is wished. */
    synchronized Object wishStatus(Call c) throws Failure {
        List<Object> wishes = (List<Object>) user(c, c.group(1)).get("wishlist");
        Map<String, Object> item = shop.item(c.group(3));
        boolean wished = wishes.contains(c.group(3)) || item != null && wishes.contains(item.get("magazine"));
        boolean issue = item != null ? item.get("magazine") != null : c.group(3).startsWith("mg-") || c.group(3).startsWith("np-");
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("resultBook", wished && !issue);
        m.put("resultMagazine", wished && issue);
        return m;
    }

    /** {v3}user/{uid}/wish/books|magazines: the wished items of that kind, newest first unless
     *  sort says otherwise, paged by start and length; unreleased ones only with containUnreleased. */
    synchronized Object wishList(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        boolean magazines = "magazines".equals(c.group(2));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        boolean unreleased = "true".equalsIgnoreCase(c.param("containUnreleased"));
        List<Map<String, Object>> wished = new ArrayList<Map<String, Object>>();
        for (Object code : (List<Object>) a.get("wishlist")) {
            Map<String, Object> item = shop.item(String.valueOf(code));
            if (item == null || (item.get("magazine") != null) != magazines)
                continue;
            if (!unreleased && String.valueOf(item.get("releaseDate")).compareTo(today) > 0)
                continue;
            wished.add(item);
        }
        if ("1".equals(c.param("sort")))
            java.util.Collections.reverse(wished);
        int start = c.intParam(0, "start");
        int length = c.intParam(48, "length");
        List<Object> page = new ArrayList<Object>();
        for (int i = start; i < Math.min(start + length, wished.size()); i++)
            page.add(shop.v3cItem(wished.get(i), i));
        return Shop.one("result", page);
    }

    /** POST adds, DELETE removes {v3}user/{uid}/wish/{contentType}/{code}. */
    synchronized Object wishChange(Call c) throws Failure {
        List<Object> wishes = (List<Object>) user(c, c.group(1)).get("wishlist");
        String code = c.group(3);
        if (shop.item(code) == null)
            throw new Failure(404, "ItemNotFound", "No such item");
        if ("DELETE".equals(c.method)) {
            if (!wishes.remove(code))
                throw new Failure(404, "NotInWishList", "Not in the wish list");
            return result(true, "Removed from the wish list");
        }
        if (!wishes.contains(code))
            wishes.add(0, code);
        return result(true, "Added to the wish list");
    }

    // ---------------------------------------------------------------- follows

    /** {v3}user/{uid}/follow?types=1,2,3,4: [{id, type, code "{id}.{Kind}", name}]. */
    synchronized Object followList(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        String types = c.param("types") == null ? "1,2,3,4" : c.param("types");
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> f : (List<Map<String, Object>>) a.get("follows")) {
            int type = followType(f);
            if (!("," + types + ",").contains("," + type + ","))
                continue;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            int number = shop.groupNumber((String) f.get("kind"), (String) f.get("id"));
            row.put("id", number);
            row.put("type", type);
            row.put("code", number + "." + FOLLOW_KINDS[type]);
            row.put("name", Shop.name(shop.groups((String) f.get("kind")), f.get("id")));
            list.add(row);
        }
        return Shop.one("result", list);
    }

    /** POST follows, DELETE unfollows {v3}user/{uid}/follow/{type}/{number} (types as followList). */
    synchronized Object followChange(Call c) throws Failure {
        List<Map<String, Object>> follows = (List<Map<String, Object>>) user(c, c.group(1)).get("follows");
        int type = Integer.parseInt(c.group(2));
        String kind = type == 3 ? "author" : type == 4 ? "publisher" : "category";
        List<String> keys = new ArrayList<String>(shop.groups(kind).keySet());
        int number = Integer.parseInt(c.group(3));
        if (type < 1 || type > 4 || number < 1 || number > keys.size())
            throw new Failure(404, "NotFound", "Nothing to follow");
        String id = keys.get(number - 1);
        for (Map<String, Object> f : follows) {
            if (kind.equals(f.get("kind")) && id.equals(f.get("id"))) {
                if ("DELETE".equals(c.method)) {
                    follows.remove(f);
                    return result(true, "Unfollowed");
                }
                return result(true, "Already followed");
            }
        }
        if ("DELETE".equals(c.method))
            throw new Failure(404, "NotFollowed", "Not followed");
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("kind", kind);
        f.put("id", id);
        follows.add(f);
        return result(true, "Followed");
    }

    private int followType(Map<String, Object> follow) {
        if ("author".equals(follow.get("kind")))
            return 3;
        if ("publisher".equals(follow.get("kind")))
            return 4;
        Object type = shop.groups("category").get(follow.get("id")).get("type");
        return "book".equals(type) || "disney".equals(type) || "novel".equals(type) ? 1 : 2;
    }

    // ---------------------------------------------------------------- purchase checks

    /** {v3}user/{uid}/googleplay/{purchaseCode}/canpurchase: resultCode 0 unless the item of the
     *  purchase code ("pc.CODE" / "gp.CODE") is already in the user's library (a subscription plan's
     *  "gp.sub..." code always 0). */
    synchronized Object canPurchase(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        String code = c.group(2).replaceFirst("^(pc|gp)\\.", "");
        if (shop.item(code) == null && plan(c.group(2)) == null)
            throw new Failure(404, "ProductNotFound", "No such product");
        boolean owned = ((List<Object>) a.get("library")).contains(code);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("resultCode", owned ? 1 : 0);
        r.put("message", owned ? "Already in your library" : "");
        Map<String, Object> m = Shop.one("result", r);
        m.put("data", Shop.one("value", !owned));
        return m;
    }

    /** {auuser}user/{uid}/canpurchase/{code or audioId}: {"data": {"value": false}} once the item is
     *  in the user's library. */
    synchronized Object canPurchaseItem(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        Map<String, Object> item = product(c.group(2));
        return Shop.one("data", Shop.one("value", !((List<Object>) a.get("library")).contains(item.get("code"))));
    }

    /** {user}user/{uid}/app/{app}/purchase {itemCode}: whether the user may get the item of the
     *  purchase code; {"isSuccess": false, "message": "... already purchased ..."} once it is owned
     *  (never for a subscription plan). */
    synchronized Object purchaseCheck(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        // a subscription plan may be bought again: it adds its issues
        boolean owned = plan(c.param("itemCode")) == null && ((List<Object>) a.get("library")).contains(product(c.param("itemCode")).get("code"));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("isSuccess", !owned);
        m.put("message", owned ? "You have already purchased this item" : "");
        return m;
    }

    /** {user}user/{uid}/app/{app}/paysbuy/request {items: [{purchaseCode, issueCount, type}]}: free
     *  items, and every item for a test (sandbox) account, go to the library at once (a plan's
     *  issues to the subscription of its magazine); otherwise an order is opened for the payment
     *  page ({refString}) and nothing is added until it is paid. */
    synchronized Object paysbuyOrder(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        Object list = c.body.get("items");
        if (!(list instanceof List) || ((List<Object>) list).isEmpty())
            throw new Failure(400, "NoItems", "No items to buy");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> plans = new ArrayList<Map<String, Object>>();
        boolean free = true;
        for (Object o : (List<Object>) list) {
            String code = o instanceof Map ? String.valueOf(((Map<String, Object>) o).get("purchaseCode")) : null;
            if (plan(code) != null) {
                plans.add(plan(code));
                free = false;
                continue;
            }
            Map<String, Object> item = product(code);
            free &= shop.isFree(item);
            items.add(item);
        }
        List<Object> library = (List<Object>) a.get("library");
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("isSuccess", true);
        m.put("errorMessage", "");
        if (free || Boolean.TRUE.equals(a.get("testUser"))) {
            for (Map<String, Object> item : items)
                if (!library.contains(item.get("code")))
                    library.add(item.get("code"));
            for (Map<String, Object> plan : plans)
                subscribe(a, plan);
            m.put("refString", "");
        } else {
            List<Object> orders = (List<Object>) a.get("orders");
            if (orders == null)
                a.put("orders", orders = new ArrayList<Object>());
            String ref = "ORD" + a.get("userId") + "-" + (orders.size() + 1);
            Map<String, Object> order = new LinkedHashMap<String, Object>();
            order.put("ref", ref);
            order.put("items", list);
            orders.add(order);
            m.put("refString", ref);
        }
        return m;
    }

    /** {user}user/{uid}/app/{app}/subscriptions: {"data": [{magazineCode, magazineName, remaining}]},
     *  the magazines the user subscribes to with the issues left. */
    synchronized Object subscriptions(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        List<Object> list = new ArrayList<Object>();
        if (a.get("subscriptions") != null)
            for (Map<String, Object> s : (List<Map<String, Object>>) a.get("subscriptions"))
                for (Map<String, Object> mg : (List<Map<String, Object>>) shop.data.get("magazines"))
                    if (mg.get("code").equals(s.get("magazine"))) {
                        Map<String, Object> m = new LinkedHashMap<String, Object>();
                        m.put("magazineCode", mg.get("code"));
                        m.put("magazineName", mg.get("name"));
                        m.put("remaining", s.get("remaining"));
                        list.add(m);
                    }
        return Shop.one("data", list);
    }

    /** {library}app/{app}/user/{uid}/skilllane/course/{id}/canpurchase (sent without a token):
     *  {"data": {"value": false}} once the course is in the user's library. */
    synchronized Object courseCanPurchase(Call c) throws Failure {
        return Shop.one("data", Shop.one("value", !((List<Object>) courseUser(c).get("library")).contains(c.group(2))));
    }

    /** .../skilllane/course/{id}/redeem/free: a free course goes to the user's library. */
    synchronized Object courseFree(Call c) throws Failure {
        Map<String, Object> a = courseUser(c);
        Map<String, Object> item = shop.item(c.group(2));
        if (item == null)
            throw new Failure(404, "ProductNotFound", "No such course");
        if (!shop.isFree(item))
            return result(false, "This course is not free");
        if (!((List<Object>) a.get("library")).contains(c.group(2)))
            ((List<Object>) a.get("library")).add(c.group(2));
        return result(true, "");
    }

    private Map<String, Object> courseUser(Call c) throws Failure {
        for (Map<String, Object> account : accounts)
            if (c.group(1).equals(account.get("userId")))
                return account;
        throw new Failure(404, "UserNotFound", "No such user");
    }

    private static final Pattern PLAN = Pattern.compile("(?:gp\\.)?sub\\.(.+)\\.(\\d+)");

    /** The subscription a plan's purchase code ("sub.{magazine}.{issues}", as subscriptionOptions
     *  names them) gives: {magazine, remaining}; null for another code or a plan the magazine lacks. */
    private Map<String, Object> plan(String key) {
        Matcher m = PLAN.matcher(key == null ? "" : key);
        Map<String, Object> magazine = m.matches() ? shop.groups("magazine").get(m.group(1)) : null;
        if (magazine == null || !(magazine.get("subscriptionPlans") instanceof List))
            return null;
        for (Map<String, Object> plan : (List<Map<String, Object>>) magazine.get("subscriptionPlans"))
            if (m.group(2).equals(String.valueOf(plan.get("issues")))) {
                Map<String, Object> s = new LinkedHashMap<String, Object>();
                s.put("magazine", m.group(1));
                s.put("remaining", plan.get("issues"));
                return s;
            }
        return null;
    }

    /** Adds a paid plan's issues to the user's subscription of its magazine. */
    private static void subscribe(Map<String, Object> a, Map<String, Object> plan) {
        List<Map<String, Object>> subscriptions = (List<Map<String, Object>>) a.get("subscriptions");
        if (subscriptions == null)
            a.put("subscriptions", subscriptions = new ArrayList<Map<String, Object>>());
        for (Map<String, Object> s : subscriptions)
            if (s.get("magazine").equals(plan.get("magazine"))) {
                s.put("remaining", ((Number) s.get("remaining")).intValue() + ((Number) plan.get("remaining")).intValue());
                return;
            }
        subscriptions.add(plan);
    }

    /** The item of a purchase code ("pc.CODE", "gp.CODE"), an item code or an audio id. */
    private Map<String, Object> product(String key) throws Failure {
        String code = key == null ? "" : key.replaceFirst("^(pc|gp)\\.", "");
        Map<String, Object> item = shop.item(code);
        if (item == null)
            for (Map<String, Object> i : (List<Map<String, Object>>) shop.data.get("items"))
                if (code.equals(String.valueOf(i.get("audioId"))))
                    item = i;
        if (item == null)
            throw new Failure(404, "ProductNotFound", "No such product");
        return item;
    }

    // ---------------------------------------------------------------- library

    /** The user's library ({lib}user/{uid}/app/{app}/library[/book|/magazine|/all|/remove],
     *  {user}.../shelf/books|audio): {"data": {"items": [...]}, "isSuccess": true}; "remove" lists
     *  the removed items. */
    synchronized Object library(Call c, String kind) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        boolean removed = "remove".equals(kind);
        List<Object> codes = removed ? removedItems(a) : (List<Object>) a.get("library");
        List<Object> list = new ArrayList<Object>();
        for (Object code : codes) {
            Map<String, Object> item = shop.item(String.valueOf(code));
            if (item == null)
                continue;
            String type = (String) item.get("type");
            boolean issue = item.get("magazine") != null;
            if (kind.startsWith("book") && (issue || "audio".equals(type) || "course".equals(type))
                    || kind.startsWith("magazine") && !issue || "audio".equals(kind) && !"audio".equals(type))
                continue;
            Map<String, Object> row = libraryItem(item, removed);
            if (a.get("expired") != null && ((List<Object>) a.get("expired")).contains(code))
                row.put("isExpired", true);
            list.add(row);
        }
        // "all" also tells the device which items were removed, so it can offer them back
        if ("all".equals(kind))
            for (Object code : removedItems(a))
                if (shop.item(String.valueOf(code)) != null)
                    list.add(libraryItem(shop.item(String.valueOf(code)), true));
        Map<String, Object> m = Shop.one("data", Shop.one("items", list));
        m.put("isSuccess", true);
        return m;
    }

    private Map<String, Object> libraryItem(Map<String, Object> item, boolean removed) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        String code = (String) item.get("code");
        String type = (String) item.get("type");
        List<Object> formats = item.get("formats") == null ? new ArrayList<Object>() : (List<Object>) item.get("formats");
        m.put("id", item.get("audioId") != null ? item.get("audioId") : new ArrayList<String>(shopCodes()).indexOf(code) + 1);
        m.put("audioId", item.get("audioId"));
        // the app keeps an audiobook in the library under its audio id
        m.put("code", item.get("audioId") != null ? String.valueOf(item.get("audioId")) : code);
        m.put("title", item.get("title"));
        m.put("name", item.get("title"));
        m.put("displayName", item.get("title"));
        m.put("headCode", item.get("magazine") != null ? item.get("magazine") : code);
        m.put("isRemove", removed);
        m.put("purchaseDate", item.get("releaseDate") + "T00:00:00Z");
        m.put("issueDate", item.get("releaseDate") + "T00:00:00Z");
        // an item whose content was never revised has no revision
        if (item.get("revision") != null)
            m.put("contentRevision", item.get("revision"));
        m.put("coverUrl", shop.cover(code));
        m.put("coverImageUrl", shop.cover(code));
        m.put("addedDate", item.get("releaseDate"));
        m.put("permissionLevel", 1);
        // the library's item types as the app names them (UserLibraryInfo.TYPE_*)
        m.put("itemType", "course".equals(type) ? "Skilllane" : type.substring(0, 1).toUpperCase() + type.substring(1));
        m.put("contentType", shop.typeCode(item));
        m.put("hash", Integer.toHexString(code.hashCode()));
        m.put("author", Shop.name(shop.groups("author"), item.get("author")));
        m.put("narrator", item.get("narrator"));
        m.put("duration", item.get("duration") == null ? 0 : ((Number) item.get("duration")).intValue() * 60);
        m.put("isMatureContent", Boolean.TRUE.equals(item.get("mature")));
        m.put("instructor", "course".equals(type) ? Shop.name(shop.groups("author"), item.get("author")) : "");
        m.put("isExpired", Boolean.TRUE.equals(item.get("expired")));
        m.put("defaultFormat", "audio".equals(type) ? "mp3" : "course".equals(type) ? "hls" : formats.isEmpty() ? "" : formats.get(0));
        m.put("supportsPdf", formats.contains("pdf"));
        m.put("supportsEpub", formats.contains("epub"));
        m.put("supportsGreelane", false);
        Map<String, Object> supports = new LinkedHashMap<String, Object>();
        for (String key : new String[] {"supportsPdf", "supportsEpub", "supportsGreelane"})
            supports.put(key, m.get(key));
        m.put("contentFormats", supports);
        return m;
    }

    private List<String> shopCodes() {
        List<String> codes = new ArrayList<String>();
        for (Map<String, Object> item : (List<Map<String, Object>>) shop.data.get("items"))
            codes.add((String) item.get("code"));
        return codes;
    }

    /** POST/PUT adds a free (or already bought) item to the library, DELETE moves it to the removed
     *  list: {user}user/{uid}/app/{app}/shelf/books|audio/{id}, .../library/{id}. */
    synchronized Object libraryChange(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        Map<String, Object> item = shop.item(c.group(2));
        if (item == null)
            for (Map<String, Object> i : (List<Map<String, Object>>) shop.data.get("items"))
                if (c.group(2).equals(String.valueOf(i.get("audioId"))))
                    item = i;
        if (item == null)
            throw new Failure(404, "ItemNotFound", "No such item");
        String code = (String) item.get("code");
        List<Object> library = (List<Object>) a.get("library");
        if ("DELETE".equals(c.method)) {
            if (!library.remove(code))
                throw new Failure(404, "NotInLibrary", "Not in the library");
            removedItems(a).add(code);
            return result(true, "Removed from the library");
        }
        if (!library.contains(code)) {
            if (!shop.isFree(item) && !removedItems(a).contains(code))
                throw new Failure(402, "PaymentRequired", "Buy this item first");
            removedItems(a).remove(code);
            library.add(code);
        }
        return result(true, "Added to the library");
    }

    private List<Object> removedItems(Map<String, Object> account) {
        if (account.get("removed") == null)
            account.put("removed", new ArrayList<Object>());
        return (List<Object>) account.get("removed");
    }

    // ---------------------------------------------------------------- vouchers

    /** {user}user/{uid}/app/{app}/redeem {redemptionCode}: a voucher of the data, once per user while
     *  uses are left; reading days are added to the account, an item to its library. */
    synchronized Object redeem(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        String code = c.param("redemptionCode", "code");
        Map<String, Object> voucher = voucher(code);
        if (voucher == null)
            throw new Failure(404, "InvalidCode", "This code is not valid");
        List<Object> redeemed = redeemed(a);
        if (redeemed.contains(voucher.get("code")))
            throw new Failure(409, "AlreadyRedeemed", "You have already used this code");
        int usesLeft = ((Number) voucher.get("usesLeft")).intValue();
        if (usesLeft <= 0)
            throw new Failure(410, "CodeUsedUp", "This code has been used up");
        voucher.put("usesLeft", usesLeft - 1);
        redeemed.add(voucher.get("code"));
        int days = voucher.get("dayCount") == null ? 0 : ((Number) voucher.get("dayCount")).intValue();
        if (days > 0)
            a.put("readingDays", (a.get("readingDays") == null ? 0 : ((Number) a.get("readingDays")).intValue()) + days);
        List<Object> library = (List<Object>) a.get("library");
        if (voucher.get("item") != null && !library.contains(voucher.get("item")))
            library.add(voucher.get("item"));
        Map<String, Object> m = result(true, (String) voucher.get("message"));
        Map<String, Object> data = (Map<String, Object>) m.get("data");
        data.put("userMessage", voucher.get("message"));
        data.put("dayCount", days);
        return m;
    }

    /** {user}user/{uid}/app/{app}/redeem/status?code=: {"data": {hasRedeemed, canRedeem,
     *  cannotRedeemUserMessage, remainingRedeemableCount}}. */
    synchronized Object redeemStatus(Call c) throws Failure {
        Map<String, Object> a = user(c, c.group(1));
        Map<String, Object> voucher = voucher(c.param("code"));
        boolean has = voucher != null && redeemed(a).contains(voucher.get("code"));
        int left = voucher == null ? 0 : ((Number) voucher.get("usesLeft")).intValue();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("hasRedeemed", has);
        data.put("canRedeem", voucher != null && !has && left > 0);
        data.put("cannotRedeemUserMessage", voucher == null ? "This code is not valid" : has ? "You have already used this code"
                : left > 0 ? "" : "This code has been used up");
        data.put("remainingRedeemableCount", has ? 0 : left);
        return Shop.one("data", data);
    }

    /** The code alone, or as the clients send it: "1.0;{account};{code}". */
    private Map<String, Object> voucher(String code) {
        if (code != null)
            code = code.substring(code.lastIndexOf(';') + 1);
        if (code != null)
            for (Map<String, Object> v : (List<Map<String, Object>>) shop.data.get("vouchers"))
                if (code.trim().equalsIgnoreCase((String) v.get("code")))
                    return v;
        return null;
    }

    private List<Object> redeemed(Map<String, Object> account) {
        if (account.get("redeemed") == null)
            account.put("redeemed", new ArrayList<Object>());
        return (List<Object>) account.get("redeemed");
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
        data.put("value", success);
        Map<String, Object> m = Shop.one("data", data);
        m.put("isSuccess", success);
        m.put("message", message);
        return m;
    }
}
