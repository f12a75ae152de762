/*
 * Stands in for the shop backends (widget tree of the v3 shop on bookservice.example / widget.example,
 * shop v4 on shop.example, cover images on images.example): every answer is computed from the items,
 * widgets, categories, authors, publishers, magazines and promotions of stubs/backend/data.json, with
 * filters, paging and sort taken from the request.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer.Call;
import backend.BackendServer.Failure;

@SuppressWarnings("unchecked")
class Shop {

    private static final String[] SORTS = {"default", "rank", "date", "price", "title"};
    private static final int DEPTH = 2;

    final Map<String, Object> data;
    final String appCode;
    private final String scheme;
    private final String currency;
    private final Map<String, Map<String, Object>> items = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> widgets = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> categories = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> authors = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> publishers = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> magazines = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> promotions = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Object> typeCodes;
    Accounts accounts;
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();

    Shop(Map<String, Object> data) {
        this.data = data;
        appCode = (String) data.get("appCode");
        scheme = (String) data.get("linkScheme");
        currency = (String) data.get("currency");
        typeCodes = (Map<String, Object>) data.get("contentTypes");
        for (Map<String, Object> m : (List<Map<String, Object>>) data.get("magazines"))
            if (m.get("archive") != null)
                ((List<Object>) data.get("items")).addAll(archive(m, (Map<String, Object>) m.get("archive")));
        index("items", "code", items);
        index("widgets", "id", widgets);
        index("categories", "id", categories);
        index("authors", "id", authors);
        index("publishers", "id", publishers);
        index("magazines", "code", magazines);
        index("promotions", "id", promotions);
    }

    /** A title's daily back issues, "archive": {"from": "yyyy-MM-dd", "days": n, "price": p}, oldest
     *  first, none sold yet. */
    private List<Map<String, Object>> archive(Map<String, Object> title, Map<String, Object> archive) {
        List<Map<String, Object>> issues = new ArrayList<Map<String, Object>>();
        java.time.LocalDate day = java.time.LocalDate.parse((String) archive.get("from"));
        for (int i = 0; i < ((Number) archive.get("days")).intValue(); i++, day = day.plusDays(1)) {
            Map<String, Object> issue = new LinkedHashMap<String, Object>();
            String name = day.format(java.time.format.DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH));
            issue.put("code", title.get("code") + "-" + day.format(java.time.format.DateTimeFormatter.ofPattern("yyMMdd")));
            issue.put("type", title.get("type"));
            issue.put("magazine", title.get("code"));
            issue.put("issueName", name);
            issue.put("title", title.get("name") + " " + name);
            issue.put("publisher", title.get("publisher"));
            issue.put("category", title.get("category"));
            issue.put("price", archive.get("price"));
            issue.put("releaseDate", day.toString());
            issue.put("sales", 0);
            issue.put("rating", 0);
            issue.put("reviews", 0);
            issue.put("pages", 4);
            issue.put("formats", new ArrayList<Object>(java.util.Arrays.asList("pdf")));
            issue.put("description", "Back issue.");
            issues.add(issue);
        }
        return issues;
    }

    private void index(String list, String key, Map<String, Map<String, Object>> into) {
        for (Map<String, Object> m : (List<Map<String, Object>>) data.get(list))
            into.put(String.valueOf(m.get(key)), m);
    }

    Map<String, Object> item(String code) {
        return items.get(code);
    }

    // ---------------------------------------------------------------- widget tree

    /** A widget resolved from the data: either a list of child widgets or a page of items. */
    class Node {
        String id;
        String title;
        String description = "";
        String headImageUrl = "";
        String defaultSort = "";
        Map<String, String> query;
        List<Node> children;
        List<Map<String, Object>> items;
        boolean hasChildren;
        int total;
    }

    /**
     * Resolves a widget id: a widget of the data ("0.topseller_book_paid"), a group id
     * ("3.categories_book", "1.author_book": number in its data list, kind, content type; an
     * author's or publisher's of one content type holds one list widget of its titles, its id
     * followed by ".list"), a query
     * id ("q:type=book,keyword=harbor"), each optionally followed by ".sort" (the sort options) or
     * ".sort.KEY" and ".desc" (the items in that order).
     */
    Node resolve(String id, int start, int length, int depth, boolean hideMature) throws Failure {
        boolean desc = false;
        String sort = null;
        boolean sortOptions = false;
        String base = id;
        if (base.endsWith(".desc")) {
            desc = true;
            base = base.substring(0, base.length() - 5);
        }
        for (String s : SORTS) {
            if (base.endsWith(".sort." + s)) {
                sort = s;
                base = base.substring(0, base.length() - 6 - s.length());
            }
        }
        if (sort == null && base.endsWith(".sort")) {
            sortOptions = true;
            base = base.substring(0, base.length() - 5);
        }
        boolean titles = base.endsWith(".list") && entryList(base.substring(0, base.length() - 5)) != null;
        if (titles)
            base = base.substring(0, base.length() - 5);
        Node node = new Node();
        node.id = id;
        Map<String, Object> def = widgets.get(base);
        if (def != null) {
            node.title = (String) def.get("title");
            if (def.get("headImageUrl") != null)
                node.headImageUrl = (String) def.get("headImageUrl");
            node.query = def.get("query") == null ? null : toStrings((Map<String, Object>) def.get("query"));
        } else if (base.startsWith("q:")) {
            node.query = parseQuery(base.substring(2));
            node.title = queryTitle(node.query);
        } else if (parseGroupId(base) != null) {
            node.query = parseGroupId(base);
            node.title = queryTitle(node.query);
        } else {
            throw new Failure(404, "WidgetNotFound", "no widget " + id);
        }
        if (node.query != null)
            node.defaultSort = capitalize(node.query.containsKey("sort") ? node.query.get("sort") : "default");
        String category = node.query == null ? null : node.query.get("category");
        String list = sort == null && !titles ? entryList(base) : null;
        node.hasChildren = sort == null && (def != null && (def.get("widgets") != null || def.get("groupBy") != null)
                || category != null && !subCategories(category).isEmpty() || list != null);
        if (depth < 0)
            return node;
        if (sortOptions) {
            node.children = new ArrayList<Node>();
            for (String s : SORTS) {
                Node option = new Node();
                option.id = base + ".sort." + s;
                option.title = capitalize(s);
                node.children.add(option);
            }
            node.total = node.children.size();
            return node;
        }
        if (def != null && def.get("widgets") != null && sort == null) {
            List<Node> children = new ArrayList<Node>();
            for (Object child : (List<Object>) def.get("widgets"))
                children.add(depth > 0 ? resolve(String.valueOf(child), 0, 10, depth - 1, hideMature) : shallow(String.valueOf(child)));
            return page(node, children, start, length);
        }
        if (def != null && def.get("groupBy") != null && sort == null) {
            List<Node> children = new ArrayList<Node>();
            for (String groupId : groups((String) def.get("groupBy"), node.query))
                children.add(depth > 0 ? inTree(resolve(groupId, 0, 10, depth - 1, hideMature)) : shallow(groupId));
            return page(node, children, start, length);
        }
        if (list != null) {
            List<Node> children = new ArrayList<Node>();
            children.add(depth > 0 ? resolve(list, start, length, depth - 1, hideMature) : shallow(list));
            return page(node, children, 0, 1);
        }
        if (node.query == null)
            return page(node, new ArrayList<Node>(), 0, 0);
        if (sort == null && category != null && !subCategories(category).isEmpty()) {
            List<Node> children = new ArrayList<Node>();
            for (Map<String, Object> sub : subCategories(category)) {
                String subId = groupId("category", (String) sub.get("id"), (String) sub.get("type"));
                children.add(depth > 0 ? inTree(resolve(subId, 0, 10, depth - 1, hideMature)) : shallow(subId));
            }
            return page(node, children, start, length);
        }
        Map<String, String> q = new LinkedHashMap<String, String>(node.query);
        if (sort != null && !"default".equals(sort))
            q.put("sort", sort);
        if (desc)
            q.put("order", "desc");
        if (hideMature)
            q.put("hideMature", "true");
        List<Map<String, Object>> found = find(q);
        node.total = found.size();
        node.items = found.subList(Math.min(start, found.size()), Math.min(start + length, found.size()));
        return node;
    }

    /** A category within a tree holds its sub-categories, not its items (the app follows the
     *  entries of the tree by their ids, and opens a category without sub-categories by its id);
     *  an audiobook category, which is not followed, holds its audiobooks (the audio page opens them). */
    private Node inTree(Node child) {
        if (child.query != null && child.query.containsKey("category") && !"audio".equals(child.query.get("type")))
            child.items = null;
        return child;
    }

    private Node shallow(String id) throws Failure {
        return resolve(id, 0, 0, -1, false);
    }

    private Node page(Node node, List<Node> children, int start, int length) {
        node.total = children.size();
        node.children = children.subList(Math.min(start, children.size()), Math.min(start + length, children.size()));
        return node;
    }

    /** The query ids of the groups of the items matching the query: one per category, author,
     *  publisher, magazine title or running promotion. */
    private List<String> groups(String by, Map<String, String> query) {
        List<String> ids = new ArrayList<String>();
        String type = query.get("type");
        List<Map<String, Object>> matching = find(query);
        if ("promotion".equals(by)) {
            for (Map<String, Object> p : promotions.values()) {
                if (!running(p))
                    continue;
                for (Map<String, Object> i : matching) {
                    if (((List<Object>) p.get("items")).contains(i.get("code"))) {
                        ids.add(groupId("promotion", (String) p.get("id"), type));
                        break;
                    }
                }
            }
            return ids;
        }
        Map<String, Map<String, Object>> source = "author".equals(by) ? authors : "publisher".equals(by) ? publishers
                : "magazine".equals(by) ? magazines : categories;
        for (Map<String, Object> g : source.values()) {
            String key = String.valueOf(g.containsKey("code") ? g.get("code") : g.get("id"));
            if ("category".equals(by) && g.get("parent") != null)
                continue;
            Map<String, String> q = new LinkedHashMap<String, String>(query);
            q.put(by, key);
            if (!find(q).isEmpty())
                ids.add(groupId(by, key, "category".equals(by) ? (String) g.get("type") : type));
        }
        return ids;
    }

    private List<Map<String, Object>> subCategories(String id) {
        List<Map<String, Object>> subs = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : categories.values())
            if (id.equals(c.get("parent")))
                subs.add(c);
        return subs;
    }

    /** Items matching type, free, category (with its sub-categories), author, publisher, magazine,
     *  promotion, keyword and hideMature, in the order sort (rank, date, price, title, rating) and
     *  order (asc, desc) ask for. */
    List<Map<String, Object>> find(Map<String, String> q) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        String keyword = q.get("keyword") == null ? null : q.get("keyword").toLowerCase(Locale.ROOT);
        for (Map<String, Object> item : items.values()) {
            if (q.get("type") != null && !q.get("type").equals(item.get("type")))
                continue;
            if (q.get("free") != null && Boolean.parseBoolean(q.get("free")) != isFree(item))
                continue;
            if (q.get("category") != null && !q.get("category").equals(item.get("category"))
                    && !q.get("category").equals(categoryParent(item)))
                continue;
            if (q.get("author") != null && !q.get("author").equals(item.get("author")))
                continue;
            if (q.get("publisher") != null && !q.get("publisher").equals(item.get("publisher")))
                continue;
            if (q.get("magazine") != null && !q.get("magazine").equals(item.get("magazine")))
                continue;
            if (q.get("promotion") != null && (promotions.get(q.get("promotion")) == null
                    || !((List<Object>) promotions.get(q.get("promotion")).get("items")).contains(item.get("code"))))
                continue;
            if ("true".equals(q.get("hideMature")) && Boolean.TRUE.equals(item.get("mature")))
                continue;
            if (keyword != null && !searchText(item).contains(keyword))
                continue;
            found.add(item);
        }
        final String sort = q.get("sort") == null ? "" : q.get("sort");
        final int sign = "desc".equals(q.get("order")) ? -1 : 1;
        Collections.sort(found, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c;
                if ("rank".equals(sort))
                    c = Double.compare(number(b, "sales"), number(a, "sales"));
                else if ("date".equals(sort))
                    c = String.valueOf(b.get("releaseDate")).compareTo(String.valueOf(a.get("releaseDate")));
                else if ("price".equals(sort))
                    c = Double.compare(number(a, "price"), number(b, "price"));
                else if ("title".equals(sort))
                    c = String.valueOf(a.get("title")).compareToIgnoreCase(String.valueOf(b.get("title")));
                else if ("rating".equals(sort))
                    c = Double.compare(number(b, "rating"), number(a, "rating"));
                else
                    c = 0;
                return sign * c;
            }
        });
        return found;
    }

    private String categoryParent(Map<String, Object> item) {
        Map<String, Object> c = categories.get(item.get("category"));
        return c == null ? null : (String) c.get("parent");
    }

    private String searchText(Map<String, Object> item) {
        return (item.get("title") + " " + name(authors, item.get("author")) + " " + name(publishers, item.get("publisher"))
                + " " + item.get("description")).toLowerCase(Locale.ROOT);
    }

    private static final java.util.regex.Pattern GROUP_ID = java.util.regex.Pattern.compile("(\\d+)\\.(author|publisher|magazine|promotion|categories)(?:_([a-z]+))?");

    Map<String, Map<String, Object>> groups(String by) {
        return groupSource(by);
    }

    private Map<String, Map<String, Object>> groupSource(String by) {
        return "author".equals(by) ? authors : "publisher".equals(by) ? publishers : "magazine".equals(by) ? magazines
                : "promotion".equals(by) ? promotions : categories;
    }

    /** "{number}.{kind}[_{type}]", the number being the place (from 1) of the group in its data
     *  list; categories are "{number}.categories_{type}" (book and children's books:
     *  categories_book, magazines and newspapers: categories_magazine). */
    String groupId(String by, String key, String type) {
        int number = new ArrayList<String>(groupSource(by).keySet()).indexOf(key) + 1;
        if ("category".equals(by)) {
            String kind = "disney".equals(type) ? "book" : "newspaper".equals(type) ? "magazine" : type;
            return number + ".categories_" + kind;
        }
        return number + "." + by + (type == null ? "" : "_" + type);
    }

    int groupNumber(String by, String key) {
        return new ArrayList<String>(groupSource(by).keySet()).indexOf(key) + 1;
    }

    /** The list widget under a browse entry, an author or publisher of one content type
     *  ("1.author_book"): "1.author_book.list", the entry's titles; or null. */
    private String entryList(String id) {
        java.util.regex.Matcher m = GROUP_ID.matcher(id);
        return m.matches() && m.group(3) != null && m.group(2).matches("author|publisher") && parseGroupId(id) != null ? id + ".list" : null;
    }

    /** The query of a group id, or null. */
    private Map<String, String> parseGroupId(String id) {
        java.util.regex.Matcher m = GROUP_ID.matcher(id);
        if (!m.matches())
            return null;
        String by = "categories".equals(m.group(2)) ? "category" : m.group(2);
        List<String> keys = new ArrayList<String>(groupSource(by).keySet());
        int number = Integer.parseInt(m.group(1));
        if (number < 1 || number > keys.size())
            return null;
        Map<String, String> q = new LinkedHashMap<String, String>();
        String key = keys.get(number - 1);
        if ("category".equals(by))
            q.put("type", String.valueOf(categories.get(key).get("type")));
        else if (m.group(3) != null)
            q.put("type", m.group(3));
        q.put(by, key);
        return q;
    }

    private Map<String, String> parseQuery(String text) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        for (String pair : text.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return q;
    }

    private String queryTitle(Map<String, String> q) {
        if (q.get("category") != null)
            return name(categories, q.get("category"));
        if (q.get("author") != null)
            return name(authors, q.get("author"));
        if (q.get("publisher") != null)
            return name(publishers, q.get("publisher"));
        if (q.get("magazine") != null)
            return name(magazines, q.get("magazine"));
        if (q.get("promotion") != null)
            return name(promotions, q.get("promotion"));
        if (q.get("keyword") != null)
            return q.get("keyword");
        return "All";
    }

    // ---------------------------------------------------------------- v3 answers (widget tree)

    /** GetWidgetInfo: {"GetWidgetInfoResult": widget} for body/query id, start/length (or offset/limit). */
    Object widgetInfo(Call c) throws Failure {
        String id = c.param("id", "widgetId");
        if (id == null)
            throw new Failure(400, "MissingId", "id is required");
        Node node = resolve(id, c.intParam(0, "start", "offset"), c.intParam(48, "length", "limit"), DEPTH, hideMature(c));
        return one("GetWidgetInfoResult", v3(node, c, 0));
    }

    /** GetSubWidgetInfo: {"GetSubWidgetInfoResult": [sub-widgets]} of one page of the widget. */
    Object subWidgetInfo(Call c) throws Failure {
        String id = c.param("id", "widgetId");
        if (id == null)
            throw new Failure(400, "MissingId", "id is required");
        Node node = resolve(id, c.intParam(0, "start", "offset"), c.intParam(48, "length", "limit"), DEPTH, hideMature(c));
        return one("GetSubWidgetInfoResult", v3(node, c, 0).get("Subwidgets"));
    }

    private Map<String, Object> v3(Node node, Call c, int order) {
        Map<String, Object> w = new LinkedHashMap<String, Object>();
        w.put("Id", node.id);
        w.put("PredefinedId", node.id.startsWith("0.") ? node.id : "");
        w.put("Title", node.title);
        w.put("Description", node.description);
        w.put("ImageUrl", "");
        w.put("HeadImageUrl", node.headImageUrl);
        w.put("LinkUrl", scheme + "://widget/list?id=" + node.id);
        w.put("Type", 0);
        w.put("OrderWidget", order);
        w.put("DefaultSort", node.defaultSort);
        w.put("TotalCount", node.total);
        List<Object> subs = new ArrayList<Object>();
        if (node.children != null)
            for (int i = 0; i < node.children.size(); i++)
                subs.add(v3(node.children.get(i), c, i));
        if (node.items != null)
            for (int i = 0; i < node.items.size(); i++)
                subs.add(v3Item(node.items.get(i), c, i));
        w.put("Subwidgets", subs);
        return w;
    }

    private Map<String, Object> v3Item(Map<String, Object> item, Call c, int order) {
        Map<String, Object> w = new LinkedHashMap<String, Object>();
        String code = (String) item.get("code");
        w.put("Id", code);
        w.put("PredefinedId", "");
        w.put("Title", item.get("title"));
        w.put("Description", item.get("magazine") != null ? item.get("issueName") : name(authors, item.get("author")));
        w.put("ImageUrl", cover(code));
        w.put("HeadImageUrl", "");
        w.put("LinkUrl", link(item));
        w.put("ItemCode", code);
        w.put("ItemType", typeCode(item));
        w.put("HeadCode", item.get("magazine"));
        w.put("Price", priceText(item));
        w.put("IsFree", isFree(item));
        w.put("IsMatureContent", Boolean.TRUE.equals(item.get("mature")));
        w.put("Type", 1);
        w.put("OrderWidget", order);
        List<Object> params = new ArrayList<Object>();
        params.add(param("AverageRating", item.get("rating")));
        params.add(param("NumberOfReview", item.get("reviews")));
        Integer discount = discount(code);
        if (discount != null)
            params.add(param("Save", discount + "%"));
        w.put("OptionalParams", params);
        w.put("Subwidgets", new ArrayList<Object>());
        return w;
    }

    /** GetBookInfos: {"GetBookInfosResult": [book info]} for body bookCodes (or query codes). */
    Object bookInfos(Call c) {
        List<Object> codes = (List<Object>) c.body.get("bookCodes");
        if (codes == null && c.param("codes") != null)
            codes = new ArrayList<Object>(java.util.Arrays.asList((Object[]) c.param("codes").split(",")));
        List<Object> infos = new ArrayList<Object>();
        if (codes != null) {
            for (Object code : codes) {
                Map<String, Object> item = items.get(String.valueOf(code));
                if (item != null)
                    infos.add(bookInfo(item));
            }
        }
        return one("GetBookInfosResult", infos);
    }

    private Map<String, Object> bookInfo(Map<String, Object> item) {
        Map<String, Object> b = new LinkedHashMap<String, Object>();
        String code = (String) item.get("code");
        b.put("Code", code);
        b.put("HeadCode", item.get("magazine") != null ? item.get("magazine") : code);
        b.put("Title", item.get("title"));
        b.put("Author", name(authors, item.get("author")));
        b.put("Publisher", name(publishers, item.get("publisher")));
        b.put("Category", name(categories, item.get("category")));
        b.put("CoverUrl", cover(code));
        b.put("IssueName", item.get("issueName"));
        b.put("MagazineName", name(magazines, item.get("magazine")));
        b.put("IssueDate", item.get("releaseDate"));
        b.put("PageCount", item.get("pages"));
        b.put("Summary", item.get("description"));
        b.put("Type", typeCode(item));
        List<Object> prices = new ArrayList<Object>();
        Map<String, Object> price = new LinkedHashMap<String, Object>();
        price.put("productCode", code);
        price.put("purchaseCode", "pc." + code);
        price.put("price", item.get("price"));
        price.put("currencyCode", currency);
        price.put("priceText", priceText(item));
        Integer discount = discount(code);
        price.put("isPromotionPrice", discount != null);
        if (discount != null)
            price.put("discountPriceText", money(salePrice(item)));
        prices.add(price);
        b.put("Prices", prices);
        return b;
    }

    // ---------------------------------------------------------------- v3 answers (shop.example/v3)

    /** {v3}widget/{id}: {"result": widget} with camelCase keys and subListSubwidgets. */
    Object widgetV3(Call c) throws Failure {
        Node node = resolve(c.group(1), c.intParam(0, "start", "offset"), c.intParam(48, "length", "limit"), DEPTH, hideMature(c));
        Map<String, Object> m = one("result", v3c(node, c, 0));
        m.put("isSuccess", true);
        m.put("message", "");
        return m;
    }

    /** {v3}widget/{id}/subwidgets: {"result": [one page of the widget's sub-widgets]}. */
    Object subWidgetsV3(Call c) throws Failure {
        Node node = resolve(c.group(1), c.intParam(0, "start", "offset"), c.intParam(48, "length", "limit"), DEPTH, hideMature(c));
        return one("result", v3c(node, c, 0).get("subListSubwidgets"));
    }

    /** {v3}widget/{id}/promotions: {"result": [{orderId, imageUrl, linkUrl, expiredDate}]}, one a running
     *  promotion among the widget's sub-widgets (paged by start/length like them). */
    Object promotionsV3(Call c) throws Failure {
        String id = c.group(1);
        boolean byBeginDate = id.endsWith(".begindate");
        if (byBeginDate)
            id = id.substring(0, id.length() - ".begindate".length());
        Node node = resolve(id, c.intParam(0, "start", "offset"), c.intParam(48, "length", "limit"), DEPTH, hideMature(c));
        List<Object> out = new ArrayList<Object>();
        List<Node> nodes = node.children != null ? new ArrayList<Node>(node.children) : new ArrayList<Node>();
        if (GROUP_ID.matcher(node.id).matches() && node.id.contains(".promotion"))
            nodes = new ArrayList<Node>(Collections.singletonList(node));
        final List<String> order = new ArrayList<String>(promotions.keySet());
        if (byBeginDate) {
            // newest promotion first
            java.util.Collections.sort(nodes, new java.util.Comparator<Node>() {
                public int compare(Node a, Node b) {
                    return begin(b, order).compareTo(begin(a, order));
                }
            });
        }
        List<String> keys = new ArrayList<String>(promotions.keySet());
        for (Node child : nodes) {
            java.util.regex.Matcher m = GROUP_ID.matcher(child.id);
            if (!m.matches() || !"promotion".equals(m.group(2)))
                continue;
            Map<String, Object> p = promotions.get(keys.get(Integer.parseInt(m.group(1)) - 1));
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("orderId", out.size() + 1);
            r.put("imageUrl", "https://images.example/head/" + p.get("id") + ".png");
            r.put("linkUrl", scheme + "://widget/list?id=" + child.id);
            r.put("expiredDate", String.valueOf(p.get("endDate")).replace('-', '/') + " 23:59:59");
            out.add(r);
        }
        return one("result", out);
    }

    private String begin(Node n, List<String> order) {
        java.util.regex.Matcher m = GROUP_ID.matcher(n.id);
        return m.matches() && "promotion".equals(m.group(2))
                ? String.valueOf(promotions.get(order.get(Integer.parseInt(m.group(1)) - 1)).get("beginDate")) : "";
    }

    private Map<String, Object> v3c(Node node, Call c, int order) {
        Map<String, Object> w = new LinkedHashMap<String, Object>();
        w.put("id", node.id);
        w.put("predefinedId", node.id.startsWith("0.") ? node.id : "");
        w.put("title", node.title);
        w.put("description", node.description);
        w.put("imageUrl", "");
        w.put("headImageUrl", node.headImageUrl);
        w.put("linkUrl", scheme + "://widget/list?id=" + node.id);
        w.put("defaultSort", node.defaultSort);
        w.put("orderWidget", order);
        w.put("isMatureContent", false);
        w.put("isFollow", accounts != null && node.query != null && accounts.follows(c, node.query));
        w.put("total", node.total);
        List<Object> subs = new ArrayList<Object>();
        if (node.children != null)
            for (int i = 0; i < node.children.size(); i++)
                subs.add(v3c(node.children.get(i), c, i));
        if (node.items != null)
            for (int i = 0; i < node.items.size(); i++)
                subs.add(v3cItem(node.items.get(i), i));
        w.put("subListSubwidgets", subs);
        return w;
    }

    Map<String, Object> v3cItem(Map<String, Object> item, int order) {
        Map<String, Object> w = new LinkedHashMap<String, Object>();
        String code = (String) item.get("code");
        w.put("id", code);
        w.put("predefinedId", "");
        w.put("title", item.get("title"));
        w.put("description", item.get("magazine") != null ? item.get("issueName") : name(authors, item.get("author")));
        w.put("imageUrl", cover(code));
        w.put("headImageUrl", "");
        w.put("linkUrl", link(item));
        w.put("orderWidget", order);
        w.put("isMatureContent", Boolean.TRUE.equals(item.get("mature")));
        w.put("isFollow", false);
        w.put("itemCode", code);
        w.put("headCode", item.get("magazine") != null ? item.get("magazine") : code);
        w.put("contentType", typeCode(item));
        w.put("price", item.get("price"));
        w.put("priceText", priceText(item));
        w.put("isFree", isFree(item));
        w.put("averageRating", item.get("rating"));
        w.put("numberOfReview", item.get("reviews"));
        Integer discount = discount(code);
        w.put("save", discount == null ? "" : discount + "%");
        w.put("subListSubwidgets", new ArrayList<Object>());
        return w;
    }

    /** {v3}books|magazineissues?codes=a,b: {"result": [BookInfo]} in the order asked. */
    Object bookInfosV3(Call c) {
        List<Object> infos = new ArrayList<Object>();
        for (String code : codes(c)) {
            Map<String, Object> item = items.get(code);
            if (item != null)
                infos.add(bookInfoV3(item));
        }
        return one("result", infos);
    }

    /** {v3}magazines?codes=a: {"result": [MagazineInfo]} with the newest issue as latestIssueInfo. */
    Object magazineInfosV3(Call c) {
        List<Object> infos = new ArrayList<Object>();
        for (String code : codes(c)) {
            Map<String, Object> magazine = magazines.get(code);
            if (magazine == null)
                continue;
            Map<String, String> q = new LinkedHashMap<String, String>();
            q.put("magazine", code);
            q.put("sort", "date");
            List<Map<String, Object>> issues = find(q);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("code", code);
            m.put("name", magazine.get("name"));
            m.put("summary", name(publishers, magazine.get("publisher")));
            m.put("latestIssueInfo", issues.isEmpty() ? null : bookInfoV3(issues.get(0)));
            m.put("subListSubscriptions", new ArrayList<Object>());
            infos.add(m);
        }
        return one("result", infos);
    }

    private List<String> codes(Call c) {
        List<String> codes = new ArrayList<String>();
        String param = c.param("codes", "code");
        if (param != null)
            for (String code : param.split(","))
                if (!code.trim().isEmpty())
                    codes.add(code.trim());
        return codes;
    }

    private Map<String, Object> bookInfoV3(Map<String, Object> item) {
        Map<String, Object> b = new LinkedHashMap<String, Object>();
        String code = (String) item.get("code");
        boolean issue = item.get("magazine") != null;
        b.put("code", code);
        b.put("headCode", issue ? item.get("magazine") : code);
        b.put("parentCode", issue ? item.get("magazine") : "");
        b.put("magazineCode", issue ? item.get("magazine") : "");
        b.put("issueCode", code);
        b.put("title", item.get("title"));
        b.put("issueName", issue ? item.get("issueName") : item.get("title"));
        b.put("magazineName", name(magazines, item.get("magazine")));
        b.put("type", capitalize((String) item.get("type")));
        b.put("contentType", typeCode(item));
        b.put("author", name(authors, item.get("author")));
        b.put("authorLink", item.get("author") == null ? "" : groupId("author", (String) item.get("author"), null));
        b.put("publisher", name(publishers, item.get("publisher")));
        b.put("publisherLink", groupId("publisher", (String) item.get("publisher"), null));
        b.put("primaryCategoryName", name(categories, item.get("category")));
        b.put("primaryCategoryLink", groupId("category", (String) item.get("category"), (String) item.get("type")));
        b.put("secondaryCategoryName", "");
        b.put("secondaryCategoryLink", "");
        b.put("coverUrl", cover(code));
        b.put("summary", item.get("description"));
        b.put("ISBN", "");
        b.put("bestSellerRank", rankOf(item));
        b.put("melnevexSaleDate", item.get("releaseDate"));
        b.put("pageCount", item.get("pages") == null ? 0 : item.get("pages"));
        b.put("country", "TH");
        b.put("language", "th");
        List<Object> formats = item.get("formats") == null ? new ArrayList<Object>() : (List<Object>) item.get("formats");
        b.put("isEpubFormat", formats.contains("epub"));
        b.put("isGetSample", !isFree(item));
        b.put("isMatureContent", Boolean.TRUE.equals(item.get("mature")));
        List<Object> prices = new ArrayList<Object>();
        Map<String, Object> price = new LinkedHashMap<String, Object>();
        price.put("code", code);
        price.put("currencyCode", currency);
        price.put("name", item.get("title"));
        price.put("inAppProductId", isFree(item) ? "" : "gp." + code);
        price.put("isForUserTest", false);
        price.put("method", isFree(item) ? "FREE" : "WEB_TH");
        double value = salePrice(item);
        price.put("price", value);
        price.put("priceText", isFree(item) ? "Free" : money(value));
        price.put("purchaseCode", "pc." + code);
        price.put("issueAmount", 1);
        prices.add(price);
        if (!isFree(item)) {
            // the same sale price for the app's payment method (config payment_method)
            Map<String, Object> play = new LinkedHashMap<String, Object>(price);
            play.put("method", "GOOGLEPLAY");
            prices.add(play);
        }
        b.put("printListPrice", number(item, "price"));
        b.put("printListPriceCurrency", currency);
        b.put("subListPrices", prices);
        return b;
    }

    /** The item's place among the items of its type by sales, from 1. */
    private int rankOf(Map<String, Object> item) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        q.put("type", (String) item.get("type"));
        q.put("sort", "rank");
        return find(q).indexOf(item) + 1;
    }

    /** .../{book|magazineissue|audio}/{code}/mefree: {"code"} when the item is free, else 404. */
    Object meFree(Call c) throws Failure {
        Map<String, Object> item = byCodeOrAudioId(c.group(2));
        if (item == null || !isFree(item))
            throw new Failure(404, "NotFree", "not free: " + c.group(2));
        return one("code", item.get("code"));
    }

    // ---------------------------------------------------------------- audio catalogue

    /** {v3}audio/widget/{id} or {aucat}/app/{app}/audiowidget/{id}: {"result": {title, linkUrl,
     *  widgets, audioBooks}}; audioBooks holds every audiobook of the widget and its shelves. */
    Object audioWidget(Call c) throws Failure {
        Node node = resolve(c.group(1), c.intParam(0, "start"), c.intParam(48, "length"), 1, hideMature(c));
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("title", node.title);
        r.put("linkUrl", audioLink(node.id));
        List<Object> widgets = new ArrayList<Object>();
        List<Object> books = new ArrayList<Object>();
        if (node.children != null) {
            for (int i = 0; i < node.children.size(); i++) {
                Node shelf = node.children.get(i);
                Map<String, Object> w = new LinkedHashMap<String, Object>();
                w.put("title", shelf.title);
                w.put("linkUrl", audioLink(shelf.id));
                w.put("orderId", i);
                w.put("widgetsIncluded", true);
                w.put("total", shelf.total);
                List<Object> shelfBooks = new ArrayList<Object>();
                if (shelf.items != null)
                    for (Map<String, Object> item : shelf.items)
                        shelfBooks.add(audioInfo(item, shelfBooks.size()));
                w.put("widgets", shelfBooks);
                widgets.add(w);
                books.addAll(shelfBooks);
            }
        }
        if (node.items != null) {
            for (Map<String, Object> item : node.items)
                widgets.add(audioInfo(item, widgets.size()));
            books.addAll(widgets);
        }
        r.put("widgets", widgets);
        r.put("audioBooks", books);
        r.put("total", node.total);
        Map<String, Object> m = one("result", r);
        m.put("data", books);
        return m;
    }

    private String audioLink(String id) {
        return "https://shop.example/v3/app/" + appCode + "/audio/widget/" + id;
    }

    private Map<String, Object> audioInfo(Map<String, Object> item, int order) {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("id", item.get("audioId"));
        a.put("name", item.get("title"));
        a.put("title", item.get("title"));
        a.put("authorName", name(authors, item.get("author")));
        a.put("category", name(categories, item.get("category")));
        a.put("publisher", name(publishers, item.get("publisher")));
        a.put("coverUrl", cover((String) item.get("code")));
        a.put("imageUrl", cover((String) item.get("code")));
        a.put("linkUrl", link(item));
        a.put("isFree", isFree(item));
        a.put("isMatureContent", Boolean.TRUE.equals(item.get("mature")));
        a.put("saleDate", item.get("releaseDate"));
        a.put("price", item.get("price"));
        a.put("currency", currency);
        a.put("description", item.get("description"));
        a.put("googlePlayProductId", isFree(item) ? "" : "gp." + item.get("code"));
        a.put("orderId", order);
        a.put("rank", rankOf(item));
        a.put("type", typeCode(item));
        return a;
    }

    /** {aucat}/app/{app}/audio/{id}: {"data": BookDetail} of one audiobook (id or code). */
    Object audioDetail(Call c) throws Failure {
        Map<String, Object> item = byCodeOrAudioId(c.group(1));
        if (item == null || !"audio".equals(item.get("type")))
            throw new Failure(404, "AudioNotFound", "no audiobook " + c.group(1));
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        String code = (String) item.get("code");
        d.put("audioId", item.get("audioId"));
        d.put("title", item.get("title"));
        d.put("author", name(authors, item.get("author")));
        d.put("narrator", item.get("narrator"));
        d.put("publisher", name(publishers, item.get("publisher")));
        d.put("category", name(categories, item.get("category")));
        d.put("subCategory", "");
        d.put("coverUrl", cover(code));
        d.put("format", "mp3");
        d.put("language", "th");
        d.put("isFree", isFree(item));
        d.put("price", item.get("price"));
        d.put("currency", currency);
        d.put("rating", item.get("rating"));
        d.put("ratingUnit", "/ 5");
        d.put("description", item.get("description"));
        d.put("chapter", ((List<Object>) item.get("chapters")).size());
        d.put("duration", ((Number) item.get("duration")).longValue() * 60);
        d.put("saleDate", item.get("releaseDate"));
        d.put("publishDate", item.get("releaseDate"));
        d.put("releaseDate", item.get("releaseDate") + "T00:00:00Z");
        d.put("isMatureContent", Boolean.TRUE.equals(item.get("mature")));
        d.put("googlePlayProductId", isFree(item) ? "" : "gp." + code);
        d.put("linkShareFacebook", "https://store.example/audio/" + item.get("audioId"));
        d.put("narratorUrls", new ArrayList<Object>());
        // the page links the author and category to their audio lists, and plays the sample
        d.put("authorUrls", java.util.Collections.singletonList("q:type=audio,author=" + item.get("author")));
        d.put("categoryUrls", java.util.Collections.singletonList("q:category=" + item.get("category")));
        d.put("sampleFileUrl", "https://cdn.example/files/" + code + "/sample.wav");
        d.put("fileSize", ((List<Object>) item.get("chapters")).size() * 4048);
        d.put("paysBuyProductId", "pc." + code);
        Map<String, Object> price = new LinkedHashMap<String, Object>();
        price.put("price", salePrice(item));
        price.put("priceText", salePrice(item) == 0 ? "Free" : money(salePrice(item)));
        price.put("currencyCode", currency);
        price.put("purchaseCode", "pc." + code);
        d.put("priceInfo", price);
        return one("data", d);
    }

    Map<String, Object> byCodeOrAudioId(String key) {
        if (items.containsKey(key))
            return items.get(key);
        for (Map<String, Object> item : items.values())
            if (item.get("audioId") != null && key.equals(String.valueOf(item.get("audioId"))))
                return item;
        return null;
    }

    /** The course of a course number. */
    Map<String, Object> courseById(String id) {
        for (Map<String, Object> item : items.values())
            if (item.get("courseId") != null && id.equals(String.valueOf(item.get("courseId"))))
                return item;
        return null;
    }

    // ---------------------------------------------------------------- v4 answers (shop.example)

    /** Shop v4 widget: {"data": {title, type, typeName, imageUrl, linkUrl, widgetsIncluded, widgets}}. */
    Object widgetV4(Call c, String id) throws Failure {
        Node node = resolve(id, c.intParam(0, "start", "offset"), c.intParam(48, "length", "limit"), 1, hideMature(c));
        return one("data", v4(node, true));
    }

    /** Shop v4 feature page: as widgetV4, each of its widgets with its items; a list of items is a grid (type 1). */
    Object featureV4(Call c, String id) throws Failure {
        Node node = resolve(id, 0, 48, 1, hideMature(c));
        Map<String, Object> page = v4(node, false);
        List<Object> subs = new ArrayList<Object>();
        for (Node child : node.children) {
            Map<String, Object> w = v4(child, true);
            if (child.items != null)
                w.put("type", 1);
            subs.add(w);
        }
        page.put("widgets", subs);
        return one("data", page);
    }

    private Map<String, Object> v4(Node node, boolean withWidgets) {
        Map<String, Object> w = new LinkedHashMap<String, Object>();
        w.put("Id", node.id);
        w.put("title", node.title);
        w.put("description", node.description);
        w.put("type", 0);
        w.put("typeName", node.items != null ? "list" : "group");
        w.put("imageUrl", node.headImageUrl);
        w.put("iconImageUrl", "");
        w.put("linkUrl", v4Link(node.id));
        w.put("widgetsIncluded", node.hasChildren);
        w.put("total", node.total);
        List<Object> subs = new ArrayList<Object>();
        if (withWidgets && node.children != null)
            for (Node child : node.children)
                subs.add(v4(child, false));
        if (withWidgets && node.items != null)
            for (int i = 0; i < node.items.size(); i++)
                subs.add(v4Item(node.items.get(i), i));
        w.put("widgets", subs);
        return w;
    }

    Map<String, Object> v4Item(Map<String, Object> item, int order) {
        Map<String, Object> w = new LinkedHashMap<String, Object>();
        String code = (String) item.get("code");
        w.put("Id", code);
        w.put("title", item.get("title"));
        w.put("description", item.get("magazine") != null ? item.get("issueName") : name(authors, item.get("author")));
        w.put("imageUrl", cover(code));
        w.put("linkUrl", link(item));
        w.put("type", typeCode(item));
        w.put("OrderWidget", order);
        Integer discount = discount(code);
        w.put("isHighlighted", discount != null);
        w.put("highlightedText", discount == null ? "" : "-" + discount + "%");
        w.put("highlightedColor", discount == null ? "" : "#D32F2F");
        w.put("navigationHint", "");
        // the search screen builds a found item's link from its kind (an audio cell wants the audio
        // catalogue's numeric id as its product id: search gives audiobooks that hint and id)
        String kind = (String) item.get("type");
        if (!"audio".equals(kind))
            w.put("navigationHint", "course".equals(kind) ? "skilllane" : "newspaper".equals(kind) ? "magazine" : "novel".equals(kind) ? "book" : kind);
        w.put("isMatureContent", Boolean.TRUE.equals(item.get("mature")));
        w.put("isFree", isFree(item));
        w.put("isGetSample", !isFree(item));
        w.put("price", item.get("price"));
        w.put("priceText", priceText(item));
        w.put("googlePlayProductId", isFree(item) ? "" : "gp." + code);
        w.put("googlePlayOnePriceProductId", "");
        w.put("appStoreProductId", "");
        w.put("appStoreOnePriceProductId", "");
        w.put("otherPaymentMethods", new ArrayList<Object>());
        // the web payment's product, whose price the lists ask the price service for
        Map<String, Object> web = one("methodCode", "WEB_TH");
        web.put("productId", "pc." + code);
        ((List<Object>) w.get("otherPaymentMethods")).add(web);
        Map<String, Object> product = new LinkedHashMap<String, Object>();
        product.put("id", code);
        product.put("kind", item.get("type"));
        product.put("magazineCode", item.get("magazine"));
        w.put("product", product);
        w.put("widgets", new ArrayList<Object>());
        return w;
    }

    /** Shop v4 search: {"data": {total, widgets}} for keyword, type, start, length, hideMature;
     *  title matches first, then best sellers. */
    Object search(Call c) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        q.put("keyword", c.param("keyword") == null ? "" : c.param("keyword"));
        // the audio catalogue's search (WidgetRequestFactory.searchWidgets) finds audiobooks only
        boolean audioCatalog = c.host.startsWith("audio-catalog");
        String type = audioCatalog ? "audio" : v4Type(c.param("type"));
        if (type != null)
            q.put("type", type);
        q.put("hideMature", String.valueOf("true".equalsIgnoreCase(c.param("hideMature"))));
        q.put("sort", "rank");
        List<Map<String, Object>> found = find(q);
        final String keyword = q.get("keyword").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> ordered = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : found)
            if (String.valueOf(item.get("title")).toLowerCase(Locale.ROOT).contains(keyword))
                ordered.add(item);
        for (Map<String, Object> item : found)
            if (!ordered.contains(item))
                ordered.add(item);
        int start = c.intParam(0, "start");
        int length = c.intParam(20, "length");
        List<Object> page = new ArrayList<Object>();
        for (int i = start; i < Math.min(start + length, ordered.size()); i++)
            page.add(audioCatalog ? audioInfo(ordered.get(i), i) : searchItem(ordered.get(i), i));
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("total", ordered.size());
        result.put("widgets", page);
        return one("data", result);
    }

    private Map<String, Object> searchItem(Map<String, Object> item, int order) {
        Map<String, Object> w = v4Item(item, order);
        if ("audio".equals(item.get("type"))) {
            w.put("navigationHint", "audio");
            ((Map<String, Object>) w.get("product")).put("id", String.valueOf(item.get("audioId")));
        }
        return w;
    }

    /** Shop v4 categories of one content type (or of all, grouped by type):
     *  {"data": {"widgets": [{title, imageUrl, iconImageUrl, linkUrl, widgetsIncluded, widgets}]}}. */
    Object categoriesV4(Call c) {
        String type = v4Type(c.match.group(1));
        List<Object> list = new ArrayList<Object>();
        if (type != null) {
            list.addAll(categoryEntries(type, null));
        } else {
            for (String t : typeCodes.keySet()) {
                List<Map<String, Object>> entries = categoryEntries(t, null);
                if (entries.isEmpty())
                    continue;
                Map<String, Object> group = entry(capitalize(t), "q:type=" + t, entries);
                list.add(group);
            }
        }
        return one("data", one("widgets", list));
    }

    private List<Map<String, Object>> categoryEntries(String type, String parent) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> cat : categories.values()) {
            if (!type.equals(cat.get("type")) || (parent == null ? cat.get("parent") != null : !parent.equals(cat.get("parent"))))
                continue;
            String id = (String) cat.get("id");
            list.add(entry((String) cat.get("name"), groupId("category", id, type), categoryEntries(type, id)));
        }
        return list;
    }

    private Map<String, Object> entry(String title, String id, List<Map<String, Object>> children) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("title", title);
        e.put("imageUrl", "");
        e.put("iconImageUrl", "");
        e.put("linkUrl", v4Link(id));
        e.put("widgetsIncluded", !children.isEmpty());
        e.put("widgets", children);
        return e;
    }

    /** Shop v4 top charts: {"data": {title, imageUrl, widgets: [one chart group per type]}}; a chart
     *  group's link gives its paid and free lists. */
    Object topchartV4(Call c) throws Failure {
        String type = v4Type(c.match.group(1));
        List<Object> list = new ArrayList<Object>();
        for (String t : typeCodes.keySet()) {
            if ((type == null || type.equals(t)) && widgets.containsKey("0.topchart." + t))
                list.add(v4(shallow("0.topchart." + t), false));
        }
        int start = c.intParam(0, "start");
        int length = c.intParam(100, "length");
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("title", "Top charts");
        result.put("imageUrl", "");
        result.put("widgets", list.subList(Math.min(start, list.size()), Math.min(start + length, list.size())));
        return one("data", result);
    }

    private String v4Type(String segment) {
        if (segment == null || segment.isEmpty() || "all".equalsIgnoreCase(segment))
            return null;
        String s = segment.toLowerCase(Locale.ROOT);
        if (s.startsWith("skilllane"))
            return "course";
        if (s.endsWith("s") && typeCodes.containsKey(s.substring(0, s.length() - 1)))
            return s.substring(0, s.length() - 1);
        return typeCodes.containsKey(s) ? s : null;
    }

    private String v4Link(String id) {
        return "https://shop.example/app/" + appCode + "/widget/" + id;
    }

    // ---------------------------------------------------------------- prices, purchase options, courses

    /** Prices of the products asked ({"ProductIds": [...]} or [{"productCode"}, ...]; codes, "gp."/"pc."
     *  codes or audio ids): {"data": {"items": [{productCode, purchaseCode, price, priceText,
     *  currencyCode}]}}, the running promotion's price where there is one. */
    Object prices(Call c) {
        List<Object> asked = new ArrayList<Object>();
        if (c.body.get("ProductIds") instanceof List)
            asked.addAll((List<Object>) c.body.get("ProductIds"));
        if (c.body.get("list") instanceof List)
            for (Object o : (List<Object>) c.body.get("list"))
                asked.add(o instanceof Map ? ((Map<String, Object>) o).get("productCode") : o);
        List<Object> list = new ArrayList<Object>();
        for (Object id : asked) {
            Map<String, Object> item = byCodeOrAudioId(String.valueOf(id).replaceFirst("^(gp|pc)\\.", ""));
            if (item == null)
                continue;
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("productCode", String.valueOf(id));
            p.put("purchaseCode", "pc." + item.get("code"));
            double value = salePrice(item);
            p.put("price", value);
            p.put("priceText", value == 0 ? "Free" : money(value));
            p.put("currencyCode", currency);
            list.add(p);
        }
        return one("data", one("items", list));
    }

    /** .../{book|audio|skilllane/course|magazine/{m}/issue}/{code}/purchaseOptions: free for a free
     *  item, else the Google Play product, the sandbox code and a web payment with its channels. */
    Object purchaseOptions(Call c) throws Failure {
        Map<String, Object> item = byCodeOrAudioId(c.group(1));
        if (item == null)
            throw new Failure(404, "ItemNotFound", "no item " + c.group(1));
        String code = (String) item.get("code");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        Integer discount = discount(code);
        String promotion = discount == null ? "" : discount + "% off";
        if (isFree(item)) {
            Map<String, Object> free = new LinkedHashMap<String, Object>();
            free.put("purchaseCode", "pc." + code);
            free.put("title", "Get it free");
            free.put("issueAmount", 1);
            free.put("imageUrl", "");
            data.put("free", free);
            data.put("others", new ArrayList<Object>());
            return one("data", data);
        }
        Map<String, Object> google = new LinkedHashMap<String, Object>();
        google.put("productId", "gp." + code);
        google.put("title", "Google Play");
        google.put("promotionText", promotion);
        google.put("imageUrl", "");
        data.put("google", google);
        Map<String, Object> sandbox = new LinkedHashMap<String, Object>();
        sandbox.put("purchaseCode", "pc." + code);
        sandbox.put("promotionText", promotion);
        sandbox.put("title", "Test purchase");
        sandbox.put("issueAmount", 1);
        sandbox.put("imageUrl", "");
        data.put("sandbox", sandbox);
        double value = salePrice(item);
        Map<String, Object> web = new LinkedHashMap<String, Object>();
        web.put("price", value);
        web.put("priceText", money(value));
        web.put("purchaseCode", "pc." + code);
        web.put("method", "WEB_TH");
        web.put("promotionText", promotion);
        web.put("title", "Card or bank");
        web.put("currencyCode", currency);
        web.put("issueAmount", 1);
        web.put("imageUrl", "");
        List<Object> channels = new ArrayList<Object>();
        String[][] known = {{"CC", "Credit card"}, {"CS", "Bank transfer"}};
        for (String[] k : known) {
            Map<String, Object> ch = new LinkedHashMap<String, Object>();
            ch.put("code", k[0]);
            ch.put("name", k[1]);
            ch.put("imageUrl", "");
            channels.add(ch);
        }
        web.put("channel", channels);
        List<Object> others = new ArrayList<Object>();
        others.add(web);
        if (Boolean.TRUE.equals(item.get("carrierBilling"))) {
            // mobile-carrier billing: SMART airtime, and AIS charging (no method: the app asks for the number)
            String[][] carriers = {{"SMART", "Smart airtime", "SM"}, {"", "AIS mobile", null}};
            for (String[] k : carriers) {
                Map<String, Object> carrier = new LinkedHashMap<String, Object>(web);
                carrier.put("method", k[0]);
                carrier.put("title", k[1]);
                List<Object> codes = new ArrayList<Object>();
                if (k[2] != null) {
                    Map<String, Object> ch = new LinkedHashMap<String, Object>();
                    ch.put("code", k[2]);
                    ch.put("name", k[1]);
                    ch.put("imageUrl", "");
                    codes.add(ch);
                }
                carrier.put("channel", codes);
                others.add(carrier);
            }
        }
        if (item.get("gateways") instanceof List) {
            // the web gateways of other markets: WEB_PHP's cards, banks and PayPal, WEB_VN, WEB_MY (iPay)
            for (Object g : (List<Object>) item.get("gateways")) {
                Map<String, Object> gateway = new LinkedHashMap<String, Object>(web);
                gateway.put("method", g);
                gateway.put("title", g);
                List<Object> codes = new ArrayList<Object>();
                String[] known2 = "WEB_PHP".equals(g) ? new String[] {"CC", "CS", "PP"} : "WEB_VN".equals(g) ? new String[] {"FN"} : new String[] {"IP"};
                for (String k : known2) {
                    Map<String, Object> ch = new LinkedHashMap<String, Object>();
                    ch.put("code", k);
                    ch.put("name", g + " " + k);
                    ch.put("imageUrl", "");
                    codes.add(ch);
                }
                gateway.put("channel", codes);
                others.add(gateway);
            }
        }
        data.put("others", others);
        return one("data", data);
    }

    /** {shop}app/{app}/magazine/{m}/subscriptionOptions: {"data": {others, google}} with an option of
     *  each of the magazine's subscriptionPlans (issues, price) for the web channel and Google Play;
     *  empty lists for a magazine without plans. */
    Object subscriptionOptions(Call c) throws Failure {
        Map<String, Object> magazine = magazines.get(c.group(1));
        if (magazine == null)
            throw new Failure(404, "MagazineNotFound", "no magazine " + c.group(1));
        List<Object> others = new ArrayList<Object>();
        List<Object> google = new ArrayList<Object>();
        if (magazine.get("subscriptionPlans") instanceof List) {
            for (Object o : (List<Object>) magazine.get("subscriptionPlans")) {
                Map<String, Object> plan = (Map<String, Object>) o;
                String code = "sub." + magazine.get("code") + "." + plan.get("issues");
                double value = ((Number) plan.get("price")).doubleValue();
                Map<String, Object> web = new LinkedHashMap<String, Object>();
                web.put("price", value);
                web.put("priceText", money(value));
                web.put("purchaseCode", code);
                web.put("method", "WEB_TH");
                web.put("promotionText", "");
                web.put("title", plan.get("issues") + " issues");
                web.put("currencyCode", currency);
                web.put("issueAmount", plan.get("issues"));
                web.put("imageUrl", "");
                List<Object> channels = new ArrayList<Object>();
                Map<String, Object> ch = new LinkedHashMap<String, Object>();
                ch.put("code", "CC");
                ch.put("name", "Credit card");
                ch.put("imageUrl", "");
                channels.add(ch);
                web.put("channel", channels);
                others.add(web);
                Map<String, Object> play = new LinkedHashMap<String, Object>();
                play.put("productId", "gp." + code);
                play.put("title", plan.get("issues") + " issues");
                play.put("promotionText", "");
                play.put("imageUrl", "");
                google.add(play);
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("others", others);
        data.put("google", google);
        return one("data", data);
    }

    /** {lib}app/{app}/user/{u}/skilllane/course/{code}, a course of the library played: as the course
     *  page, named by the course's number. */
    Object libraryCourse(Call c) throws Failure {
        Map<String, Object> course = (Map<String, Object>) courseDetail(c);
        ((Map<String, Object>) course.get("data")).put("id", items.get(c.group(1)).get("courseId"));
        return course;
    }

    /** {shop}app/{app}/skilllane/course/{code}: {"data": course} with its chapters in one part. */
    Object courseDetail(Call c) throws Failure {
        Map<String, Object> item = items.get(c.group(1));
        if (item == null || !"course".equals(item.get("type")))
            throw new Failure(404, "CourseNotFound", "no course " + c.group(1));
        String code = (String) item.get("code");
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("id", code);
        d.put("name", item.get("title"));
        d.put("description", item.get("description"));
        d.put("price", String.valueOf(item.get("price")));
        d.put("android_price", priceText(item));
        d.put("ios_price", priceText(item));
        d.put("isFree", isFree(item));
        d.put("preview_image", cover(code));
        d.put("preview_video", "");
        d.put("highlight_img", cover(code));
        d.put("fb_share_img", cover(code));
        d.put("disable_intro", false);
        List<Object> glances = new ArrayList<Object>();
        glances.add(one("name", item.get("duration") + " minutes"));
        d.put("glances", glances);
        List<Object> chapters = new ArrayList<Object>();
        for (Map<String, Object> ch : (List<Map<String, Object>>) item.get("chapters")) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", code + "-" + ch.get("no"));
            m.put("name", ch.get("title"));
            m.put("duration", String.valueOf(ch.get("duration")));
            m.put("preview", Boolean.TRUE.equals(ch.get("preview")));
            m.put("chapter_id", code + "-" + ch.get("no"));
            m.put("title", ch.get("title"));
            m.put("chapter_title", ch.get("title"));
            m.put("lesson_number", String.valueOf(ch.get("no")));
            m.put("video_id", code + "-" + ch.get("no"));
            m.put("is_free", Boolean.TRUE.equals(ch.get("preview")));
            chapters.add(m);
        }
        Map<String, Object> part = new LinkedHashMap<String, Object>();
        part.put("id", "1");
        part.put("course_id", code);
        part.put("name", "Lessons");
        part.put("position", "1");
        part.put("chapters", chapters);
        List<Object> parts = new ArrayList<Object>();
        parts.add(part);
        d.put("parts", parts);
        Map<String, Object> author = authors.get(item.get("author"));
        Map<String, Object> teacher = new LinkedHashMap<String, Object>();
        String[] names = String.valueOf(author.get("name")).split(" ", 2);
        teacher.put("id", author.get("id"));
        teacher.put("firstName", names[0]);
        teacher.put("lastName", names.length > 1 ? names[1] : "");
        teacher.put("image", "");
        teacher.put("biography", "");
        teacher.put("highlight_desc", "");
        List<Object> instructors = new ArrayList<Object>();
        instructors.add(teacher);
        d.put("instructors", instructors);
        return one("data", d);
    }

    // ---------------------------------------------------------------- images

    /** A small PNG cover, its colour taken from the item code. */
    Object image(Call c) throws IOException {
        String code = c.group(1);
        byte[] png = images.get(code);
        if (png == null) {
            BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((code.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
            g.fillRect(0, 0, 60, 80);
            g.setColor(Color.WHITE);
            g.drawRect(4, 4, 51, 71);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            images.put(code, png);
        }
        c.contentType = "image/png";
        return png;
    }

    // ---------------------------------------------------------------- helpers

    private static boolean hideMature(Call c) {
        return "true".equalsIgnoreCase(c.headers.getFirst("HideMature")) || "true".equalsIgnoreCase(c.param("hideMature"));
    }

    boolean isFree(Map<String, Object> item) {
        return number(item, "price") == 0;
    }

    int typeCode(Map<String, Object> item) {
        Object code = typeCodes.get(item.get("type"));
        return code == null ? 0 : ((Number) code).intValue();
    }

    String priceText(Map<String, Object> item) {
        return isFree(item) ? "Free" : money(number(item, "price"));
    }

    private String money(double value) {
        return String.format(Locale.ROOT, "%.2f %s", value, currency);
    }

    /** The price after the running promotion's discount, to two places. */
    double salePrice(Map<String, Object> item) {
        Integer discount = discount((String) item.get("code"));
        double price = number(item, "price");
        return discount == null ? price : Math.round(price * (100 - discount)) / 100.0;
    }

    /** The discount of a running promotion holding the item, or null. */
    Integer discount(String code) {
        for (Map<String, Object> p : promotions.values())
            if (running(p) && ((List<Object>) p.get("items")).contains(code))
                return ((Number) p.get("discount")).intValue();
        return null;
    }

    private boolean running(Map<String, Object> promotion) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        return today.compareTo(String.valueOf(promotion.get("beginDate"))) >= 0
                && today.compareTo(String.valueOf(promotion.get("endDate"))) <= 0;
    }

    String link(Map<String, Object> item) {
        String type = (String) item.get("type");
        if ("magazine".equals(type) || "newspaper".equals(type))
            return scheme + "://shop/magazine/issue?id=" + item.get("code");
        if ("audio".equals(type))
            return scheme + "://shop/audio/detail?id=" + item.get("code");
        if ("course".equals(type))
            return "https://shop.example/app/" + appCode + "/skilllane/course/" + item.get("code");
        return scheme + "://shop/book/detail?id=" + item.get("code");
    }

    String cover(String code) {
        return "https://images.example/cover/" + code + ".png";
    }

    static String name(Map<String, Map<String, Object>> source, Object id) {
        Map<String, Object> m = id == null ? null : source.get(String.valueOf(id));
        if (m == null)
            return "";
        return String.valueOf(m.containsKey("name") ? m.get("name") : m.get("title"));
    }

    static double number(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    private static Map<String, String> toStrings(Map<String, Object> m) {
        Map<String, String> s = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Object> e : m.entrySet())
            s.put(e.getKey(), String.valueOf(e.getValue()));
        return s;
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static Map<String, Object> param(String key, Object value) {
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("Key", key);
        p.put("Value", String.valueOf(value));
        return p;
    }

    static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, value);
        return m;
    }
}
