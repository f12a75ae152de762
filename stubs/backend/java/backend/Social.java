/*
 * Stands in for the shop's item reviews, ratings, chat and share links ({v3}item/{contentType}/{code}/...,
 * audio/share/{id}):
 * ratings start from each item's "rating" and "reviews" of stubs/backend/data.json (all votes at the
 * rounded rating), chat from its "chats"; reviews and chat messages posted are kept in memory only.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer.Call;
import backend.BackendServer.Failure;

@SuppressWarnings("unchecked")
class Social {

    static final int MAX_TEXT = 1000;

    private final Shop shop;
    private final Accounts accounts;
    /** item or magazine code -> reviews posted [{userId, title, body, rating}] */
    private final Map<String, List<Map<String, Object>>> reviews = new ConcurrentHashMap<String, List<Map<String, Object>>>();
    /** item or magazine code -> chat, newest first [{userId, body, quoteId}] */
    private final Map<String, List<Map<String, Object>>> chats = new ConcurrentHashMap<String, List<Map<String, Object>>>();

    Social(Map<String, Object> data, Shop shop, Accounts accounts) {
        this.shop = shop;
        this.accounts = accounts;
        Map<String, Object> seeded = (Map<String, Object>) data.get("chats");
        if (seeded != null)
            for (Map.Entry<String, Object> e : seeded.entrySet())
                chats.put(e.getKey(), new ArrayList<Map<String, Object>>((List<Map<String, Object>>) e.getValue()));
    }

    /** GET item/{ct}/{code}/rating: {"result": {rate1..rate5, overallRating}}. */
    synchronized Object rating(Call c) throws Failure {
        String code = code(c);
        int[] votes = new int[6];
        Map<String, Object> item = shop.item(code);
        if (item != null && item.get("rating") != null && item.get("reviews") != null) {
            int stars = (int) Math.round(((Number) item.get("rating")).doubleValue());
            votes[Math.max(1, Math.min(5, stars))] += ((Number) item.get("reviews")).intValue();
        }
        for (Map<String, Object> r : list(reviews, code))
            votes[((Number) r.get("rating")).intValue()]++;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        int count = 0;
        int sum = 0;
        for (int i = 1; i <= 5; i++) {
            m.put("rate" + i, votes[i]);
            count += votes[i];
            sum += i * votes[i];
        }
        m.put("overallRating", count == 0 ? 0.0 : Math.round(10.0 * sum / count) / 10.0);
        return Shop.one("result", m);
    }

    /** POST item/{ct}/{code}/review {userId, title, body, rating}: a signed-in user's review; stars
     *  (1 to 5) are required, title and body are optional (a rating alone is a review) and the body
     *  holds at most 1000 characters. */
    synchronized Object review(Call c) throws Failure {
        Map<String, Object> a = accounts.user(c, null);
        String code = code(c);
        int rating = c.intParam(0, "rating");
        String body = c.param("body") == null ? "" : c.param("body");
        if (rating < 1 || rating > 5)
            throw new Failure(400, "RatingRequired", "Choose from 1 to 5 stars");
        if (body.length() > MAX_TEXT)
            throw new Failure(400, "ReviewTooLong", "A review holds at most " + MAX_TEXT + " characters");
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("userId", a.get("displayName"));
        r.put("title", c.param("title") == null ? "" : c.param("title"));
        r.put("body", body);
        r.put("rating", rating);
        list(reviews, code).add(r);
        return Accounts.result(true, "Success");
    }

    /** GET item/{ct}/{code}/chat?seed=&limit=: {"result": [{userId, body, quoteId}]}, newest first,
     *  seed being the number of messages to skip. */
    synchronized Object chat(Call c) throws Failure {
        List<Map<String, Object>> all = list(chats, code(c));
        int seed = Math.max(0, c.intParam(0, "seed"));
        int limit = c.intParam(5, "limit");
        return Shop.one("result", new ArrayList<Object>(all.subList(Math.min(seed, all.size()), Math.min(seed + limit, all.size()))));
    }

    /** POST item/{ct}/{code}/chat {userId, body, quoteId}: a signed-in user's message, 1 to 1000
     *  characters. */
    synchronized Object postChat(Call c) throws Failure {
        Map<String, Object> a = accounts.user(c, null);
        String body = c.param("body") == null ? "" : c.param("body").trim();
        if (body.isEmpty())
            throw new Failure(400, "EmptyMessage", "Write a message first");
        if (body.length() > MAX_TEXT)
            throw new Failure(400, "MessageTooLong", "A message holds at most " + MAX_TEXT + " characters");
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", a.get("displayName"));
        m.put("body", body);
        m.put("quoteId", c.param("quoteId") == null ? "" : c.param("quoteId"));
        list(chats, code(c)).add(0, m);
        return Accounts.result(true, "Success");
    }

    /** GET item/{ct}/{code}/url: {"url"} of the item's shop page. */
    Object url(Call c) throws Failure {
        String code = code(c);
        return Shop.one("url", page(c.group(1), code));
    }

    /** GET app/{app}/audio/share/{id}: {"data": {title, description, imageUrl, linkUrl}} of an
     *  audiobook (its id or code), linkUrl its shop page as the url route gives it. */
    Object audioShare(Call c) throws Failure {
        Map<String, Object> item = shop.byCodeOrAudioId(c.group(1));
        if (item == null || !"audio".equals(item.get("type")))
            throw new Failure(404, "AudioNotFound", "no audiobook " + c.group(1));
        String code = (String) item.get("code");
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("title", item.get("title"));
        d.put("description", item.get("description"));
        d.put("imageUrl", shop.cover(code));
        d.put("linkUrl", page(String.valueOf(shop.typeCode(item)), code));
        return Shop.one("data", d);
    }

    private String page(String contentType, String code) {
        return "https://shop.example/" + shop.data.get("appCode") + "/item/" + contentType + "/" + code;
    }

    /** The item or magazine code of the path; anything else is 404. */
    private String code(Call c) throws Failure {
        String code = c.group(2);
        if (shop.item(code) == null && !shop.groups("magazine").containsKey(code))
            throw new Failure(404, "ItemNotFound", "No such item");
        return code;
    }

    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> lists, String code) {
        List<Map<String, Object>> list = lists.get(code);
        if (list == null)
            lists.put(code, list = new ArrayList<Map<String, Object>>());
        return list;
    }
}
