/*
 * Stands in for the library service's own shelves of a user (userlibrary.example): the custom shelves
 * ("collections") with the items put on them, the library sync of items removed or put back on a
 * device, and the reader's last page and bookmarks of each book. Kept in memory on the account of
 * stubs/backend/data.json.
 */
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Failure;

@SuppressWarnings("unchecked")
class Shelves {

    private final Accounts accounts;

    Shelves(Accounts accounts) {
        this.accounts = accounts;
    }

    /** {lib}user/{uid}/app/{app}/collection: {"data": {"items": [{itemType, key, syncTimeStamp,
     *  collectionName}]}}; a shelf itself is an entry without key and item type. */
    synchronized Object collections(Call c) throws Failure {
        return list(entries(accounts.user(c, c.group(1))));
    }

    /** {lib}user/{uid}/app/{app}/collection/sync {Items: [{itemType, issueCode, timeStamp, status,
     *  shelfName}]}: status MustAddToServer puts the entry on, MustDeleteToServer takes it off
     *  (a shelf entry takes its whole shelf); answers the shelves as they are then. */
    synchronized Object collectionSync(Call c) throws Failure {
        List<Map<String, Object>> entries = entries(accounts.user(c, c.group(1)));
        for (Map<String, Object> row : items(c)) {
            String shelf = (String) row.get("shelfName");
            String key = empty(row.get("issueCode"));
            Map<String, Object> found = find(entries, shelf, key);
            if ("MustDeleteToServer".equals(String.valueOf(row.get("status")))) {
                for (Iterator<Map<String, Object>> i = entries.iterator(); i.hasNext(); ) {
                    Map<String, Object> e = i.next();
                    if (shelf.equals(e.get("collectionName")) && (key == null || key.equals(e.get("key"))))
                        i.remove();
                }
            } else if (found == null) {
                if (key != null && find(entries, shelf, null) == null)
                    entries.add(entry(null, null, shelf, row.get("timeStamp")));
                entries.add(entry(key == null ? null : empty(row.get("itemType")), key, shelf, row.get("timeStamp")));
            }
        }
        return list(entries);
    }

    /** {lib}user/{uid}/app/{app}/collection/rename/sync {Items: [{shelfName, oldShelfName}]}: every
     *  entry of a shelf named oldShelfName takes the new name. */
    synchronized Object collectionRename(Call c) throws Failure {
        List<Map<String, Object>> entries = entries(accounts.user(c, c.group(1)));
        for (Map<String, Object> row : items(c)) {
            Object old = row.get("oldShelfName");
            for (Map<String, Object> e : entries)
                if (old != null && old.equals(e.get("collectionName")))
                    e.put("collectionName", row.get("shelfName"));
        }
        return Accounts.result(true, "Shelves renamed");
    }

    /** {lib}app/{app}/user/{uid}/sync/library {Items: [{key, isRemove, timeStamp, itemType}]}: an
     *  item removed on the device goes to the removed list, one put back returns to the library. */
    synchronized Object librarySync(Call c) throws Failure {
        Map<String, Object> a = accounts.user(c, c.group(1));
        List<Object> library = (List<Object>) a.get("library");
        if (a.get("removed") == null)
            a.put("removed", new ArrayList<Object>());
        List<Object> removed = (List<Object>) a.get("removed");
        for (Map<String, Object> row : items(c)) {
            Object code = row.get("key");
            if (Boolean.TRUE.equals(row.get("isRemove"))) {
                if (library.remove(code))
                    removed.add(code);
            } else if (removed.remove(code)) {
                library.add(code);
            }
        }
        return Accounts.result(true, "Library synced");
    }

    /** {lib}app/{app}/user/{uid}/usersync/lastestpage/{code}: {"data": {bookCode, lastPageIndex,
     *  syncLastDate}}; lastPageIndex 0 while the book was never read. */
    synchronized Object lastPage(Call c) throws Failure {
        Map<String, Object> read = (Map<String, Object>) store(accounts.user(c, c.group(1)), "lastPages").get(c.group(2));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("bookCode", c.group(2));
        data.put("lastPageIndex", read == null ? 0 : read.get("page"));
        data.put("syncLastDate", read == null ? null : read.get("date"));
        return Shop.one("data", data);
    }

    /** POST {lib}app/{app}/user/{uid}/usersync/lastestpage/{code}/{chapter}/page/{page}. */
    synchronized Object submitLastPage(Call c) throws Failure {
        Map<String, Object> read = new LinkedHashMap<String, Object>();
        read.put("chapter", c.group(3));
        read.put("page", Integer.parseInt(c.group(4)));
        read.put("date", now());
        store(accounts.user(c, c.group(1)), "lastPages").put(c.group(2), read);
        return Accounts.result(true, "Last page saved");
    }

    /** {lib}app/{app}/user/{uid}/usersync/bookmark/{code}: {"data": {"items": [{bookMarkId, bookCode,
     *  pageIndex, chapterIndex, amountPage, markName, type}]}} in page order. */
    synchronized Object bookmarks(Call c) throws Failure {
        List<Map<String, Object>> marks = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> mark : bookmarkList(accounts.user(c, c.group(1))))
            if (c.group(2).equals(mark.get("bookCode")))
                marks.add(mark);
        java.util.Collections.sort(marks, new java.util.Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return ((Number) a.get("pageIndex")).intValue() - ((Number) b.get("pageIndex")).intValue();
            }
        });
        return Shop.one("data", Shop.one("items", marks));
    }

    /** POST {lib}app/{app}/user/{uid}/usersync/bookmark/{code}/sync {markName, pageIndex,
     *  chapterIndex, amountPage, type}: a bookmark on that page of the book, once. */
    synchronized Object submitBookmark(Call c) throws Failure {
        List<Map<String, Object>> marks = bookmarkList(accounts.user(c, c.group(1)));
        int page = c.intParam(0, "pageIndex");
        for (Map<String, Object> mark : marks)
            if (c.group(2).equals(mark.get("bookCode")) && ((Number) mark.get("pageIndex")).intValue() == page)
                return Accounts.result(true, "Already bookmarked");
        Map<String, Object> mark = new LinkedHashMap<String, Object>();
        int id = 1;
        for (Map<String, Object> m : marks)
            id = Math.max(id, ((Number) m.get("bookMarkId")).intValue() + 1);
        mark.put("bookMarkId", id);
        mark.put("bookCode", c.group(2));
        mark.put("pageIndex", page);
        mark.put("chapterIndex", c.intParam(0, "chapterIndex"));
        mark.put("amountPage", c.intParam(0, "amountPage"));
        mark.put("markName", c.param("markName"));
        mark.put("type", c.param("type"));
        mark.put("syncLastDate", now());
        marks.add(mark);
        return Accounts.result(true, "Bookmark saved");
    }

    /** DELETE {lib}app/{app}/user/{uid}/usersync/bookmark/{bookMarkId}. */
    synchronized Object deleteBookmark(Call c) throws Failure {
        for (Iterator<Map<String, Object>> i = bookmarkList(accounts.user(c, c.group(1))).iterator(); i.hasNext(); )
            if (c.group(2).equals(String.valueOf(i.next().get("bookMarkId")))) {
                i.remove();
                return Accounts.result(true, "Bookmark deleted");
            }
        throw new Failure(404, "BookmarkNotFound", "No such bookmark");
    }

    private static Map<String, Object> store(Map<String, Object> account, String name) {
        if (account.get(name) == null)
            account.put(name, new LinkedHashMap<String, Object>());
        return (Map<String, Object>) account.get(name);
    }

    private static List<Map<String, Object>> bookmarkList(Map<String, Object> account) {
        if (account.get("bookmarks") == null)
            account.put("bookmarks", new ArrayList<Object>());
        return (List<Map<String, Object>>) account.get("bookmarks");
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new java.util.Date());
    }

    private static List<Map<String, Object>> items(Call c) {
        Object items = c.body.get("Items");
        return items instanceof List ? (List<Map<String, Object>>) items : new ArrayList<Map<String, Object>>();
    }

    private static List<Map<String, Object>> entries(Map<String, Object> account) {
        if (account.get("collections") == null)
            account.put("collections", new ArrayList<Object>());
        return (List<Map<String, Object>>) account.get("collections");
    }

    private static Map<String, Object> find(List<Map<String, Object>> entries, String shelf, String key) {
        for (Map<String, Object> e : entries)
            if (shelf.equals(e.get("collectionName")) && (key == null ? e.get("key") == null : key.equals(e.get("key"))))
                return e;
        return null;
    }

    private static Map<String, Object> entry(Object itemType, Object key, String shelf, Object timeStamp) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("itemType", itemType);
        e.put("key", key);
        e.put("syncTimeStamp", timeStamp);
        e.put("collectionName", shelf);
        return e;
    }

    private static String empty(Object value) {
        return value == null || String.valueOf(value).isEmpty() ? null : String.valueOf(value);
    }

    private static Map<String, Object> list(List<Map<String, Object>> entries) {
        List<Object> copy = new ArrayList<Object>();
        for (Map<String, Object> e : entries)
            copy.add(new LinkedHashMap<String, Object>(e));
        Map<String, Object> m = Shop.one("data", Shop.one("items", copy));
        m.put("isSuccess", true);
        return m;
    }
}
