/*
 * Stands in for the message service (message.example): the app's messages and the signed-in user's own
 * messages and notifications from stubs/backend/data.json, newest first, with each user's read marks
 * kept in memory only.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer.Call;
import backend.BackendServer.Failure;

@SuppressWarnings("unchecked")
class Messages {

    private final List<Map<String, Object>> messages;
    private final List<Map<String, Object>> notifications;
    private final Accounts accounts;
    /** user id ("" for a guest) -> ids of the messages read */
    private final Map<String, Set<Integer>> read = new ConcurrentHashMap<String, Set<Integer>>();

    Messages(Map<String, Object> data, Accounts accounts) {
        messages = data.get("messages") == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) data.get("messages");
        notifications = data.get("notifications") == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) data.get("notifications");
        this.accounts = accounts;
    }

    /** The user of a /user/{uid}/ path (token checked), or "" for the app's own calls. */
    private String userId(Call c, String pathId) throws Failure {
        if (pathId == null)
            return "";
        return String.valueOf(accounts.user(c, "0".equals(pathId) ? null : pathId).get("userId"));
    }

    private Set<Integer> readBy(String userId) {
        Set<Integer> set = read.get(userId);
        if (set == null) {
            set = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
            read.put(userId, set);
        }
        return set;
    }

    private static int id(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).intValue();
    }

    private static int key(String k) {
        try {
            return Integer.parseInt(k.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Entries for the user (the app's and the user's own), newest first, within the keys ("0" or a
     *  non-number is no key), at most limit. */
    private List<Map<String, Object>> select(List<Map<String, Object>> all, String idKey, String userId, String keys, int limit) {
        String[] k = keys.split(",", -1);
        int a = key(k[0]);
        int b = k.length > 1 ? key(k[1]) : 0;
        // both keys: the ids between them; one key: that id and older ones; none: all
        int low = a > 0 && b > 0 ? Math.min(a, b) : 0;
        int high = a > 0 || b > 0 ? Math.max(a, b) : Integer.MAX_VALUE;
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int i = all.size() - 1; i >= 0 && out.size() < limit; i--) {
            Map<String, Object> m = all.get(i);
            Object owner = m.get("userId");
            if (owner != null && !owner.equals(userId))
                continue;
            if (id(m, idKey) < low || id(m, idKey) > high)
                continue;
            out.add(m);
        }
        return out;
    }

    /** GET app/{app}[/user/{uid}]/messages/{start},{end}?limit=&autoDisplayOnly= ->
     *  {"data": {"items": [MessageInfo]}} with isRead for that user. */
    Object list(Call c) throws Failure {
        String userId = userId(c, c.match.group(1));
        boolean autoOnly = "true".equalsIgnoreCase(c.param("autoDisplayOnly"));
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> m : select(messages, "messageId", userId, c.group(2), c.intParam(20, "limit"))) {
            if (autoOnly && !Boolean.TRUE.equals(m.get("autoDisplay")))
                continue;
            Map<String, Object> out = new LinkedHashMap<String, Object>(m);
            out.remove("userId");
            out.put("isRead", readBy(userId).contains(id(m, "messageId")));
            items.add(out);
        }
        return Shop.one("data", Shop.one("items", items));
    }

    /** GET app/{app}[/user/{uid}]/message/{lastId}/newmessagecount -> {"data": {"count"}}: the
     *  messages newer than lastId that the user has not read. */
    Object newCount(Call c) throws Failure {
        String userId = userId(c, c.match.group(1));
        int last = key(c.group(2));
        int count = 0;
        for (Map<String, Object> m : select(messages, "messageId", userId, "0,0", Integer.MAX_VALUE))
            if (id(m, "messageId") > last && !readBy(userId).contains(id(m, "messageId")))
                count++;
        return Shop.one("data", Shop.one("count", count));
    }

    /** PUT app/{app}/user/{uid}/message/{id}/read (and .../user/0/appmessage/{id}/read with the
     *  user's token) -> {"data": {isSuccess, userMessage}}; an unknown message is 404. */
    Object markRead(Call c) throws Failure {
        String userId = userId(c, c.match.group(1));
        int messageId = key(c.group(2));
        for (Map<String, Object> m : select(messages, "messageId", userId, "0,0", Integer.MAX_VALUE)) {
            if (id(m, "messageId") == messageId) {
                readBy(userId).add(messageId);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("isSuccess", true);
                data.put("userMessage", "");
                return Shop.one("data", data);
            }
        }
        throw new Failure(404, "MessageNotFound", "No message " + messageId);
    }

    /** GET app/{app}/user/{uid}/notifications/{start},{end}?limit= -> {"data": {"items": [NotificationsInfo]}}. */
    Object notifications(Call c) throws Failure {
        String userId = userId(c, c.match.group(1));
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> m : select(notifications, "notificationId", userId, c.group(2), c.intParam(20, "limit"))) {
            Map<String, Object> out = new LinkedHashMap<String, Object>(m);
            out.remove("userId");
            items.add(out);
        }
        return Shop.one("data", Shop.one("items", items));
    }
}
