/*
 * Stands in for the reading side of the shop's detail pages: related items, what the owners of an item
 * also bought, the titles of one author, the issues of one magazine (all computed from the items,
 * categories and account libraries of stubs/backend/data.json) and the streaming address of a course
 * chapter (a cdn.example address per chapter; no video is served there).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Failure;

@SuppressWarnings("unchecked")
class Detail {

    private final Shop shop;

    Detail(Shop shop) {
        this.shop = shop;
    }

    /** {v3}book/{code}/related: {"result": [widget]}, the best sellers of the item's type in its
     *  category's family (the parent category with its sub-categories), the item itself left out. */
    Object related(Call c) throws Failure {
        Map<String, Object> item = existing(c.group(1));
        Map<String, Object> category = shop.groups("category").get(item.get("category"));
        Map<String, String> q = new LinkedHashMap<String, String>();
        q.put("type", (String) item.get("type"));
        q.put("category", category != null && category.get("parent") != null ? (String) category.get("parent") : (String) item.get("category"));
        q.put("sort", "rank");
        q.put("hideMature", String.valueOf(hideMature(c)));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> other : page(without(shop.find(q), item), c))
            out.add(shop.v3cItem(other, out.size()));
        return Shop.one("result", out);
    }

    /** {api}app/{app}/{book|audio}/{code}/alsoBought, .../{magazine|newspaper}/{m}/issue/{code}/alsoBought:
     *  {"data": {"items": [...]}}, the other items in the libraries of the accounts owning the item (for
     *  an issue: any issue of its magazine), the most shared first. */
    Object alsoBought(Call c) throws Failure {
        String code = c.match.groupCount() > 1 ? c.group(2) : c.group(1);
        Map<String, Object> item = existing(code);
        final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Map<String, Object> account : (List<Map<String, Object>>) shop.data.get("accounts")) {
            List<Object> library = (List<Object>) account.get("library");
            if (!owns(library, item))
                continue;
            for (Object owned : library) {
                Map<String, Object> other = shop.item(String.valueOf(owned));
                if (other == null || sameTitle(other, item) || (hideMature(c) && Boolean.TRUE.equals(other.get("mature"))))
                    continue;
                Integer n = counts.get(owned);
                counts.put(String.valueOf(owned), n == null ? 1 : n + 1);
            }
        }
        List<String> codes = new ArrayList<String>(counts.keySet());
        java.util.Collections.sort(codes, new java.util.Comparator<String>() {
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (String other : codes) {
            Map<String, Object> o = shop.item(other);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            boolean issue = o.get("magazine") != null;
            m.put("bookCode", issue ? "" : other);
            m.put("issueCode", issue ? other : "");
            m.put("headCode", issue ? o.get("magazine") : other);
            if (o.get("audioId") != null)
                m.put("id", o.get("audioId"));
            m.put("title", o.get("title"));
            m.put("description", o.get("description"));
            m.put("imageUrl", shop.cover(other));
            m.put("linkUrl", shop.link(o));
            m.put("isMatureContent", Boolean.TRUE.equals(o.get("mature")));
            out.add(m);
        }
        return Shop.one("data", Shop.one("items", out));
    }

    /** {v3}books/meta?author=name: {"result": [issue meta]} of the author's titles, newest first. */
    Object authorTitles(Call c) {
        String author = c.param("author");
        String id = null;
        for (Map.Entry<String, Map<String, Object>> e : shop.groups("author").entrySet())
            if (String.valueOf(e.getValue().get("name")).equalsIgnoreCase(author))
                id = e.getKey();
        List<Object> out = new ArrayList<Object>();
        if (id == null)
            return Shop.one("result", out);
        Map<String, String> q = new LinkedHashMap<String, String>();
        q.put("author", id);
        q.put("sort", "date");
        q.put("hideMature", String.valueOf(hideMature(c)));
        for (Map<String, Object> item : page(shop.find(q), c))
            if (!"audio".equals(item.get("type")) && !"course".equals(item.get("type")))
                out.add(meta(item));
        return Shop.one("result", out);
    }

    /** {v3}magazine/{m}/issues/meta: {"result": [issue meta]} of the magazine's issues, newest first. */
    Object magazineIssues(Call c) throws Failure {
        if (shop.groups("magazine").get(c.group(1)) == null)
            throw new Failure(404, "MagazineNotFound", "no magazine " + c.group(1));
        Map<String, String> q = new LinkedHashMap<String, String>();
        q.put("magazine", c.group(1));
        q.put("sort", "date");
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> item : page(shop.find(q), c))
            out.add(meta(item));
        return Shop.one("result", out);
    }

    /** {api}app/{app}/crosssale/book/{code} or .../crosssale/audio/{audioId}: {"data": {"audio":
     *  {audioId}}} for a book an audiobook reads aloud (the audiobook's "book"), {"data": {"book":
     *  {bookCode}}} for that audiobook, {"data": {}} when there is none. */
    Object crossSale(Call c) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        q.put("type", "audio");
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        for (Map<String, Object> audio : shop.find(q)) {
            if (audio.get("book") == null)
                continue;
            if ("book".equalsIgnoreCase(c.group(1)) && audio.get("book").equals(c.group(2)))
                d.put("audio", Shop.one("audioId", audio.get("audioId")));
            else if ("audio".equalsIgnoreCase(c.group(1)) && String.valueOf(audio.get("audioId")).equals(c.group(2)))
                d.put("book", Shop.one("bookCode", audio.get("book")));
        }
        return Shop.one("data", d);
    }

    /** {api}app/{app}/skilllane/course/{chapterId}/chapter/{part} (the course page) or
     *  {api}app/{app}/user/{u}/skilllane/course/{course number}/chapter/{n} (the library): {"data": {id, name,
     *  duration, hls_streaming_url*}}. A chapter that isn't a preview needs the course in the library
     *  of the signed-in user. */
    Object chapterStream(Call c) throws Failure {
        String course = c.group(1);
        int number;
        try {
            number = Integer.parseInt(c.group(2));
        } catch (NumberFormatException e) {
            throw new Failure(404, "ChapterNotFound", "no chapter " + c.group(2));
        }
        int dash = course.lastIndexOf('-');
        if (shop.courseById(course) != null) {
            // the library names the course by its number
            course = (String) shop.courseById(course).get("code");
        } else if (shop.item(course) == null && dash > 0) {
            // the course page names the chapter by its id "{course}-{no}"
            number = Integer.parseInt(course.substring(dash + 1));
            course = course.substring(0, dash);
        }
        Map<String, Object> item = existing(course);
        if (!"course".equals(item.get("type")))
            throw new Failure(404, "CourseNotFound", "no course " + course);
        for (Map<String, Object> ch : (List<Map<String, Object>>) item.get("chapters")) {
            if (((Number) ch.get("no")).intValue() != number)
                continue;
            if (!Boolean.TRUE.equals(ch.get("preview")) && !shop.isFree(item) && !ownedBySignedIn(c, course))
                throw new Failure(403, "NotPurchased", "buy the course to watch this chapter");
            String base = "https://cdn.example/video/" + course + "/" + number;
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("id", number);
            d.put("name", ch.get("title"));
            d.put("duration", ch.get("duration"));
            d.put("hls_streaming_url", base + "/index.m3u8");
            d.put("hls_streaming_url_480", base + "/480.m3u8");
            d.put("hls_streaming_url_720", base + "/720.m3u8");
            d.put("hls_streaming_url_1080", "");
            return Shop.one("data", d);
        }
        throw new Failure(404, "ChapterNotFound", "no chapter " + number + " in " + course);
    }

    private boolean ownedBySignedIn(Call c, String code) {
        try {
            Map<String, Object> user = shop.accounts.user(c, null);
            return user != null && ((List<Object>) user.get("library")).contains(code);
        } catch (Failure f) {
            return false;
        }
    }

    private Map<String, Object> meta(Map<String, Object> item) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        String code = (String) item.get("code");
        boolean issue = item.get("magazine") != null;
        m.put("code", code);
        m.put("name", item.get("title"));
        m.put("magazineName", Shop.name(shop.groups("magazine"), item.get("magazine")));
        m.put("issueName", issue ? item.get("issueName") : item.get("title"));
        m.put("headCode", issue ? item.get("magazine") : code);
        m.put("author", Shop.name(shop.groups("author"), item.get("author")));
        m.put("coverUrl", shop.cover(code));
        m.put("issueDate", item.get("releaseDate"));
        return m;
    }

    /** An item by its code, or an audiobook by its audio id. */
    private Map<String, Object> existing(String code) throws Failure {
        Map<String, Object> item = shop.item(code);
        for (Map<String, Object> audio : shop.find(new LinkedHashMap<String, String>()))
            if (item == null && audio.get("audioId") != null && code.equals(String.valueOf(audio.get("audioId"))))
                item = audio;
        if (item == null)
            throw new Failure(404, "ItemNotFound", "no item " + code);
        return item;
    }

    private static boolean owns(List<Object> library, Map<String, Object> item) {
        for (Object owned : library)
            if (owned.equals(item.get("code")) || (item.get("magazine") != null
                    && String.valueOf(owned).startsWith(item.get("magazine") + "-")))
                return true;
        return false;
    }

    /** The item itself, or an issue of the same magazine. */
    private static boolean sameTitle(Map<String, Object> a, Map<String, Object> b) {
        return a == b || (a.get("magazine") != null && a.get("magazine").equals(b.get("magazine")));
    }

    private static List<Map<String, Object>> without(List<Map<String, Object>> list, Map<String, Object> item) {
        list.remove(item);
        return list;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> list, Call c) {
        int start = Math.max(0, c.intParam(0, "start", "offset"));
        int length = Math.max(0, c.intParam(40, "length", "limit"));
        return list.subList(Math.min(start, list.size()), Math.min(list.size(), start + length));
    }

    private static boolean hideMature(Call c) {
        return "true".equalsIgnoreCase(c.headers.getFirst("HideMature")) || "true".equalsIgnoreCase(c.param("hideMature"));
    }
}
