/*
 * Stands in for the backend servers the program calls (every *.example host of stubs/backend/hosts):
 * a JDK HttpServer answering from stubs/backend/data.json, reached through Front on 127.0.0.1:80 (HTTP)
 * and 127.0.0.1:443 (HTTPS; key and certificate from target/backend-keystore.p12, made by the build's
 * keytool step).
 * The JVM reaches it through -Djdk.net.hosts.file=stubs/backend/hosts and trusts it through
 * -Djavax.net.ssl.trustStore=target/backend-truststore.p12; no URL of the program changes.
 * Tests and the launcher call BackendServer.ensureStarted() once per JVM.
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    static final ObjectMapper JSON = new ObjectMapper();

    private static final String STARTED = "backend.started";
    private static final String ANY = "[^/]+";

    /** method, host + path pattern, answer name; the first match answers. */
    private static final String[][] ROUTES = {
        // legacy widget service (WidgetInfoLoader: bookservice.asmx / getwidget.aspx)
        {"POST|GET", ANY + "/(?:bookservice\\.asmx/)?GetWidgetInfo", "widgetInfo"},
        {"POST|GET", ANY + "/(?:bookservice\\.asmx/)?GetSubWidgetInfo", "subWidgetInfo"},
        {"GET", "widget\\.example/getwidget\\.aspx", "widgetInfo"},
        {"POST|GET", ANY + "/(?:bookservice\\.asmx/)?GetBookInfos", "bookInfos"},
        // shop v3 (shop.example/v3/app/{appCode}/...)
        {"GET", ANY + "/v3/app/[^/]+/widget/([^/]+)/subwidgets", "subWidgetsV3"},
        {"GET", ANY + "/v3/app/[^/]+/widget/([^/]+)/promotions", "promotionsV3"},
        {"GET", ANY + "/v3/app/[^/]+/widget/([^/]+)", "widgetV3"},
        {"GET", ANY + "/v3/app/[^/]+/(?:books|magazineissues)", "bookInfosV3"},
        {"GET", ANY + "/v3/app/[^/]+/magazines", "magazineInfosV3"},
        {"GET", ANY + "/v3/app/[^/]+/(book|magazineissue|audio)/([^/]+)/mefree", "meFree"},
        {"GET", ANY + "/v3/app/[^/]+/audio/widget/([^/]+)", "audioWidget"},
        {"GET", ANY + "/v3/app/[^/]+/user/([^/]+)/wish/(books|magazines)", "wishList"},
        {"GET", ANY + "/v3/app/[^/]+/user/([^/]+)/wish/(\\d+)/([^/]+)", "wishStatus"},
        {"POST|PUT|DELETE", ANY + "/v3/app/[^/]+/user/([^/]+)/wish/(\\d+)/([^/]+)", "wishChange"},
        {"GET", ANY + "/v3/app/[^/]+/user/([^/]+)/follow", "followList"},
        // the detail pages' lists and course chapters (Detail)
        {"GET", ANY + "/v3/app/[^/]+/book/([^/]+)/related", "related"},
        {"GET", ANY + "/v3/app/[^/]+/books/meta", "authorTitles"},
        {"GET", ANY + "/v3/app/[^/]+/magazine/([^/]+)/issues/meta", "magazineIssues"},
        {"GET", ANY + "/app/[^/]+/(?:book|audio)/([^/]+)/alsoBought", "alsoBought"},
        {"GET", ANY + "/app/[^/]+/(?:magazine|newspaper)/([^/]+)/issue/([^/]+)/alsoBought", "alsoBought"},
        {"GET", ANY + "/app/[^/]+/(?:user/[^/]+/)?skilllane/course/([^/]+)/chapter/([^/]+)", "chapterStream"},
        {"GET", ANY + "/app/[^/]+/crosssale/(book|audio)/([^/]+)", "crossSale"},
        // reviews, ratings, chat and share links (Social)
        {"GET", ANY + "/v3/app/[^/]+/item/(\\d+)/([^/]+)/rating", "itemRating"},
        {"POST", ANY + "/v3/app/[^/]+/item/(\\d+)/([^/]+)/review", "itemReview"},
        {"GET", ANY + "/v3/app/[^/]+/item/(\\d+)/([^/]+)/chat", "itemChat"},
        {"POST", ANY + "/v3/app/[^/]+/item/(\\d+)/([^/]+)/chat", "itemChatPost"},
        {"GET", ANY + "/v3/app/[^/]+/item/(\\d+)/([^/]+)/url", "itemUrl"},
        {"GET", ANY + "/app/[^/]+/audio/share/([^/]+)", "audioShare"},
        {"POST|PUT|DELETE", ANY + "/v3/app/[^/]+/user/([^/]+)/follow/(\\d+)/(\\d+)", "followChange"},
        {"GET", ANY + "/v3/app/[^/]+/user/([^/]+)/googleplay/([^/]+)/canpurchase", "canPurchase"},
        {"GET", ANY + "/user/([^/]+)/canpurchase/([^/]+)", "canPurchaseItem"},
        {"POST", ANY + "/user/([^/]+)/app/[^/]+/purchase", "purchaseCheck"},
        {"POST", ANY + "/user/([^/]+)/app/[^/]+/paysbuy/request", "paysbuyOrder"},
        // audio catalogue
        {"GET", "audio-catalog[^/]*/app/[^/]+/widget/search", "search"},
        {"GET", "audio-catalog[^/]*/app/[^/]+/widget/([^/]+)", "audioWidget"},
        {"GET", ANY + "/app/[^/]+/audio/(\\d+|au-[^/]+)", "audioDetail"},
        // messages and notifications (message.example)
        {"GET", "message\\.example/app/[^/]+(?:/user/([^/]+))?/messages/([^/]+)", "messages"},
        {"GET", "message\\.example/app/[^/]+(?:/user/([^/]+))?/message/([^/]+)/newmessagecount", "newMessageCount"},
        {"POST|PUT", "message\\.example/app/[^/]+/user/([^/]+)/(?:app)?message/([^/]+)/read", "messageRead"},
        {"GET", "message\\.example/app/[^/]+/user/([^/]+)/notifications/([^/]+)", "notifications"},
        // shop v4
        {"GET", ANY + "/app/[^/]+/widget/search", "search"},
        {"GET", ANY + "/app/[^/]+/widgets(?:/(\\w+))?/categories", "categories"},
        {"GET", ANY + "/app/[^/]+/widgets(?:/(\\w+))?/topchart", "topchart"},
        {"GET", ANY + "/app/[^/]+/widgets/skilllane/feature", "courseFeature"},
        {"GET", "(?!audio-catalog)" + ANY + "/app/[^/]+/widget/([^/?]+)", "widgetV4"},
        {"GET", ANY + "/app/[^/]+/skilllane/course/([^/]+)", "courseDetail"},
        {"GET", ANY + "/app/[^/]+/user/[^/]+/skilllane/course/([^/]+)", "libraryCourse"},
        {"GET", ANY + "/app/[^/]+/(?:book|audio|skilllane/course|magazine/[^/]+/issue)/([^/]+)/purchaseOptions", "purchaseOptions"},
        {"GET", ANY + "/app/[^/]+/magazine/([^/]+)/subscriptionOptions", "subscriptionOptions"},
        // prices
        {"POST", ANY + "/api/audio/GetAudioPrice", "prices"},
        {"POST", ANY + "/api/product/price", "prices"},
        // sign-in, tokens, account, devices
        {"POST", ANY + "/auth/signin", "signIn"},
        {"POST", ANY + "/meauth/melnevex/([^/]+)/authorize", "signIn"},
        {"POST", ANY + "/auth/token", "token"},
        {"GET", ANY + "/user/([^/]+)/(?:account|profile)", "profile"},
        {"GET", ANY + "/melnevex/([^/]+)/profile", "profile"},
        {"POST|PUT", ANY + "/melnevex/([^/]+)/security/password", "password"},
        {"GET", ANY + "/user/([^/]+)/app/[^/]+/authorizeddevices", "devices"},
        {"DELETE", ANY + "/user/([^/]+)/app/[^/]+/authorizeddevices/(.+)", "removeDevice"},
        {"GET", ANY + "/user/([^/]+)/app/[^/]+/flags", "flags"},
        {"GET", ANY + "/user/([^/]+)/app/[^/]+/subscriptions", "subscriptions"},
        {"GET", ANY + "/app/[^/]+/user/([^/]+)/skilllane/course/([^/]+)/canpurchase", "courseCanPurchase"},
        {"POST", ANY + "/app/[^/]+/user/([^/]+)/skilllane/course/([^/]+)/redeem/free", "courseFree"},
        // carrier billing (Payments.java)
        {"POST", ANY + "(?:/android)?/app/[^/]+/cart/smart/(regular|onetimeclick)", "smartOrder"},
        {"POST", ANY + "(?:/android)?/app/[^/]+/cart/smart/claim", "smartClaim"},
        {"POST", ANY + "(?:/android)?/app/[^/]+/cart/checkout", "cartCheckout"},
        {"POST", ANY + "(?:/android)?/app/[^/]+/cart/ipay", "ipayOrder"},
        {"POST", ANY + "/app/[^/]+/directCharging/msisdn/([^/]+)/otpRequest", "aisOtpRequest"},
        {"POST", ANY + "/app/[^/]+/directCharging/msisdn/([^/]+)/otpClaim", "aisOtpClaim"},
        {"POST", ANY + "/ais/cdg/app/[^/]+/msisdn/([^/]+)/claim", "aisClaim"},
        {"POST", "userpurchaselog\\.example/app/[^/]+/user/([^/]+)/alacarte/userpurchaselog", "purchaseLog"},
        // library
        {"GET", ANY + "/user/([^/]+)/app/[^/]+/(?:library|shelf)(?:/(book|books|magazine|all|remove|audio))?", "library"},
        {"POST|PUT|DELETE", ANY + "/user/([^/]+)/app/[^/]+/(?:shelf/books|shelf/audio|library)/([^/]+)", "libraryChange"},
        {"GET", ANY + "/app/[^/]+/user/([^/]+)/library", "audioLibrary"},
        {"POST", ANY + "/app/[^/]+/user/([^/]+)/getfree/([^/]+)", "libraryChange"},
        // custom shelves and library sync (Shelves)
        {"GET", ANY + "/user/([^/]+)/app/[^/]+/collection", "collections"},
        {"POST", ANY + "/user/([^/]+)/app/[^/]+/collection/sync", "collectionSync"},
        {"POST", ANY + "/user/([^/]+)/app/[^/]+/collection/rename/sync", "collectionRename"},
        {"POST", ANY + "/app/[^/]+/user/([^/]+)/sync/library", "librarySync"},
        {"GET", ANY + "/app/[^/]+/user/([^/]+)/usersync/lastestpage/([^/]+)", "lastPage"},
        {"POST", ANY + "/app/[^/]+/user/([^/]+)/usersync/lastestpage/([^/]+)/([^/]+)/page/(\\d+)", "submitLastPage"},
        {"GET", ANY + "/app/[^/]+/user/([^/]+)/usersync/bookmark/([^/]+)", "bookmarks"},
        {"POST", ANY + "/app/[^/]+/user/([^/]+)/usersync/bookmark/([^/]+)/sync", "submitBookmark"},
        {"DELETE", ANY + "/app/[^/]+/user/([^/]+)/usersync/bookmark/([^/]+)", "deleteBookmark"},
        // vouchers
        {"GET", ANY + "/user/([^/]+)/+app/[^/]+/redeem/status", "redeemStatus"},
        {"POST", ANY + "/user/([^/]+)/+app/[^/]+/redeem", "redeem"},
        // downloads
        {"GET", ANY + "/app/[^/]+/(?:book|magazineissue)/([^/]+)/download/pdf", "pdfPages"},
        {"GET", ANY + "/app/[^/]+/(?:book|magazineissue)/([^/]+)/download/epub", "epubUrl"},
        {"GET", ANY + "/app/[^/]+/audio/([^/]+)/download/mp4", "audioFiles"},
        {"GET", ANY + "/app/[^/]+/user/[^/]+/library/([^/]+)/download", "audioFiles"},
        {"GET", ANY + "/app/[^/]+/(?:audio|user/[^/]+/library)/([^/]+)/chapters", "audioChapters"},
        {"GET", "cdn\\.example/files/([^/]+)/(page_\\d+\\.pdf|chapter_\\d+\\.aes)", "file"},
        {"GET", "cdn\\.example/files/([^/]+)/(sample\\.wav)", "file"},
        {"GET", "cdn\\.example/files/([^/]+)\\.(epub)", "file"},
        // covers
        {"GET", "(?:images|cdn)\\.example/(?:cover|head)/([^/]+)\\.png", "image"},
    };

    private static Pattern[] patterns;
    private static Shop shop;
    private static Accounts accounts;
    private static Files files;
    private static Messages messages;
    private static Payments payments;
    private static Shelves shelves;
    private static Social social;
    private static Detail detail;

    /** Starts both servers unless this JVM already has them (the flag is a system property, so
     *  each Robolectric sandbox class loader sees it). A port held by another JVM's server is used
     *  as it is. */
    public static synchronized void ensureStarted() {
        if (System.getProperty(STARTED) != null)
            return;
        try {
            Map<String, Object> data = loadData();
            shop = new Shop(data);
            accounts = new Accounts(data, shop);
            files = new Files(shop, accounts);
            messages = new Messages(data, accounts);
            payments = new Payments(shop, accounts);
            shelves = new Shelves(accounts);
            social = new Social(data, shop, accounts);
            detail = new Detail(shop);
            patterns = new Pattern[ROUTES.length];
            for (int i = 0; i < ROUTES.length; i++)
                patterns[i] = Pattern.compile(ROUTES[i][1], Pattern.CASE_INSENSITIVE);
            startServers();
            System.setProperty(STARTED, "true");
        } catch (Exception e) {
            throw new IllegalStateException("backend replacement did not start", e);
        }
    }

    /** The publisher sends new content of an item: its revision goes up and its book has this many pages. */
    public static synchronized void revise(String code, int pages) {
        Map<String, Object> item = shop.item(code);
        item.put("revision", item.get("revision") == null ? 2 : ((Number) item.get("revision")).intValue() + 1);
        item.put("pages", pages);
    }

    /** The plain sound that an audio chapter's file holds encrypted (for the player's tests). */
    public static byte[] audioChapterSound(int chapter) throws IOException {
        return Files.wav(chapter);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> loadData() throws IOException {
        File file = new File(System.getProperty("backend.data", "stubs/backend/data.json"));
        return JSON.readValue(file, Map.class);
    }

    private static void startServers() throws Exception {
        final Exception[] failure = new Exception[1];
        // started from a daemon thread, so the servers' own threads are daemons too
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // the address the hosts file gives the backend names
                    InetAddress local = InetAddress.getByName("backend-test.example");
                    HttpHandler handler = new HttpHandler() {
                        @Override
                        public void handle(HttpExchange exchange) throws IOException {
                            answer(exchange);
                        }
                    };
                    ThreadFactory daemons = new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "backend");
                            t.setDaemon(true);
                            return t;
                        }
                    };
                    ServerSocket http;
                    ServerSocket https;
                    try {
                        http = new ServerSocket(80, 50, local);
                        https = sslContext().getServerSocketFactory().createServerSocket(443, 50, local);
                    } catch (BindException e) {
                        System.err.println("backend: ports 80/443 already taken, using the server there");
                        return;
                    }
                    ExecutorService workers = Executors.newCachedThreadPool(daemons);
                    HttpServer inner = HttpServer.create(new InetSocketAddress(local, 0), 50);
                    inner.createContext("/", handler);
                    inner.setExecutor(workers);
                    inner.start();
                    int port = inner.getAddress().getPort();
                    new Front(http, local, port, workers).start();
                    new Front(https, local, port, workers).start();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null)
            throw failure[0];
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend-keystore.p12"));
        try {
            store.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        String type = "application/json; charset=utf-8";
        try {
            Call call = new Call(exchange);
            body = route(call);
            if (body instanceof byte[])
                type = call.contentType;
            status = call.status;
        } catch (Failure f) {
            status = f.status;
            body = f.toJson();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = new Failure(500, "ServerError", String.valueOf(e)).toJson();
        }
        byte[] bytes = body instanceof byte[] ? (byte[]) body : JSON.writeValueAsBytes(body);
        // -Dbackend.log=true (or System.setProperty in a test) lists every answer
        if (Boolean.getBoolean("backend.log"))
            System.err.println("backend: " + status + " " + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
        exchange.getResponseHeaders().set("Content-Type", type);
        // the front carries one request per connection: clients must not keep it for the next one
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Object route(Call c) throws Exception {
        String target = c.host + c.path;
        for (int i = 0; i < ROUTES.length; i++) {
            if (!c.method.matches(ROUTES[i][0]))
                continue;
            Matcher m = patterns[i].matcher(target);
            if (m.matches()) {
                c.match = m;
                return dispatch(ROUTES[i][2], c);
            }
        }
        throw new Failure(404, "NotFound", "no backend answer for " + c.method + " " + target);
    }

    private static Object dispatch(String name, Call c) throws Exception {
        switch (name) {
            case "widgetInfo": return shop.widgetInfo(c);
            case "subWidgetInfo": return shop.subWidgetInfo(c);
            case "bookInfos": return shop.bookInfos(c);
            case "widgetV3": return shop.widgetV3(c);
            case "subWidgetsV3": return shop.subWidgetsV3(c);
            case "promotionsV3": return shop.promotionsV3(c);
            case "bookInfosV3": return shop.bookInfosV3(c);
            case "magazineInfosV3": return shop.magazineInfosV3(c);
            case "meFree": return shop.meFree(c);
            case "audioWidget": return shop.audioWidget(c);
            case "audioDetail": return shop.audioDetail(c);
            case "wishList": return accounts.wishList(c);
            case "wishStatus": return accounts.wishStatus(c);
            case "wishChange": return accounts.wishChange(c);
            case "followList": return accounts.followList(c);
            case "followChange": return accounts.followChange(c);
            case "related": return detail.related(c);
            case "authorTitles": return detail.authorTitles(c);
            case "magazineIssues": return detail.magazineIssues(c);
            case "alsoBought": return detail.alsoBought(c);
            case "chapterStream": return detail.chapterStream(c);
            case "crossSale": return detail.crossSale(c);
            case "itemRating": return social.rating(c);
            case "itemReview": return social.review(c);
            case "itemChat": return social.chat(c);
            case "itemChatPost": return social.postChat(c);
            case "itemUrl": return social.url(c);
            case "audioShare": return social.audioShare(c);
            case "canPurchase": return accounts.canPurchase(c);
            case "courseDetail": return shop.courseDetail(c);
            case "libraryCourse": return shop.libraryCourse(c);
            case "purchaseOptions": return shop.purchaseOptions(c);
            case "subscriptionOptions": return shop.subscriptionOptions(c);
            case "prices": return shop.prices(c);
            case "messages": return messages.list(c);
            case "newMessageCount": return messages.newCount(c);
            case "messageRead": return messages.markRead(c);
            case "notifications": return messages.notifications(c);
            case "search": return shop.search(c);
            case "categories": return shop.categoriesV4(c);
            case "topchart": return shop.topchartV4(c);
            case "courseFeature": return shop.featureV4(c, "0.feature_course");
            case "widgetV4": return shop.widgetV4(c, c.group(1));
            case "signIn": return accounts.signIn(c);
            case "token": return accounts.token(c);
            case "profile": return accounts.profile(c);
            case "password": return accounts.changePassword(c);
            case "devices": return accounts.devices(c);
            case "removeDevice": return accounts.removeDevice(c);
            case "flags": return accounts.flags(c);
            case "library": return accounts.library(c, c.group(2) == null ? "all" : c.group(2).toLowerCase());
            case "audioLibrary": return accounts.library(c, "audio");
            case "libraryChange": return accounts.libraryChange(c);
            case "redeem": return accounts.redeem(c);
            case "collections": return shelves.collections(c);
            case "collectionSync": return shelves.collectionSync(c);
            case "collectionRename": return shelves.collectionRename(c);
            case "librarySync": return shelves.librarySync(c);
            case "lastPage": return shelves.lastPage(c);
            case "submitLastPage": return shelves.submitLastPage(c);
            case "bookmarks": return shelves.bookmarks(c);
            case "submitBookmark": return shelves.submitBookmark(c);
            case "deleteBookmark": return shelves.deleteBookmark(c);
            case "canPurchaseItem": return accounts.canPurchaseItem(c);
            case "purchaseCheck": return accounts.purchaseCheck(c);
            case "paysbuyOrder": return accounts.paysbuyOrder(c);
            case "subscriptions": return accounts.subscriptions(c);
            case "courseCanPurchase": return accounts.courseCanPurchase(c);
            case "courseFree": return accounts.courseFree(c);
            case "smartOrder": return payments.smartOrder(c);
            case "smartClaim": return payments.smartClaim(c);
            case "cartCheckout": return payments.checkout(c);
            case "ipayOrder": return payments.ipay(c);
            case "aisOtpRequest": return payments.otpRequest(c);
            case "aisOtpClaim": return payments.otpClaim(c);
            case "aisClaim": return payments.claim(c);
            case "purchaseLog": return payments.purchaseLog(c);
            case "redeemStatus": return accounts.redeemStatus(c);
            case "pdfPages": return files.pdfPages(c);
            case "epubUrl": return files.epubUrl(c);
            case "audioFiles": return files.audioFiles(c);
            case "audioChapters": return files.audioChapters(c);
            case "file": return files.file(c);
            case "image": return shop.image(c);
            default: throw new Failure(404, "NotFound", name);
        }
    }

    /** One request: method, host (without port), path, query and body parameters. */
    static class Call {
        final String method;
        final String host;
        final String path;
        final Headers headers;
        final Map<String, String> query = new LinkedHashMap<String, String>();
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        Matcher match;
        int status = 200;
        String contentType;

        @SuppressWarnings("unchecked")
        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase();
            headers = exchange.getRequestHeaders();
            String h = headers.getFirst("Host");
            host = h == null ? "localhost" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            parseForm(exchange.getRequestURI().getRawQuery(), query);
            byte[] raw = readAll(exchange.getRequestBody());
            String text = new String(raw, "UTF-8").trim();
            if (text.startsWith("{")) {
                body = JSON.readValue(text, Map.class);
            } else if (text.startsWith("[")) {
                body.put("list", JSON.readValue(text, java.util.List.class));
            } else if (text.length() > 0) {
                Map<String, String> form = new LinkedHashMap<String, String>();
                parseForm(text, form);
                body.putAll(form);
            }
        }

        String group(int i) {
            if (match.group(i) == null)
                return null;
            try {
                return URLDecoder.decode(match.group(i), "UTF-8");
            } catch (IOException e) {
                return match.group(i);
            }
        }

        /** A query parameter, else a body field, else null. */
        String param(String... names) {
            for (String name : names) {
                for (Map.Entry<String, String> e : query.entrySet())
                    if (e.getKey().equalsIgnoreCase(name))
                        return e.getValue();
                for (Map.Entry<String, Object> e : body.entrySet())
                    if (e.getKey().equalsIgnoreCase(name) && e.getValue() != null)
                        return String.valueOf(e.getValue());
            }
            return null;
        }

        int intParam(int fallback, String... names) {
            String v = param(names);
            try {
                return v == null ? fallback : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The token of an "Authorization: Token token=..." header, or null. */
        String token() {
            String auth = headers.getFirst("Authorization");
            if (auth == null)
                return null;
            Matcher m = Pattern.compile("token=\"?([^\",]+)\"?").matcher(auth);
            return m.find() ? m.group(1) : auth.replaceFirst("^(?i)(Bearer|Token)\\s+", "").trim();
        }

        private static void parseForm(String raw, Map<String, String> into) throws IOException {
            if (raw == null || raw.isEmpty())
                return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** An error answer: HTTP status and {"error": {"code", "message"}}. */
    static class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        Map<String, Object> toJson() {
            Map<String, Object> error = new LinkedHashMap<String, Object>();
            error.put("code", code);
            error.put("message", getMessage());
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("isSuccess", false);
            json.put("errorCode", code);
            json.put("message", getMessage());
            json.put("error", error);
            return json;
        }
    }
}
