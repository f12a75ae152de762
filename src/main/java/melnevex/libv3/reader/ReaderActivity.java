package melnevex.libv3.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.ClientLibraryAPIService;
import melnevex.lib.ookbeeme.service.libraryapi.model.SubmitSyncBookMarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.task.ApiFactory;

/**
 * The plain reader of a downloaded issue: opens the PDF pages or the EPUB file in the folder it is
 * handed and shows the title and the pages or chapters. Drawing a page is the renderer's work; here
 * the chosen page or chapter is only named. For a signed-in reader the page read last and the
 * bookmarks (a long press on a page sets or clears one) are kept on the library service, so the
 * book opens where it was left on any device.
 */
public class ReaderActivity extends Activity {
    public static final String EXTRA_PATH = "reader_path";
    public static final String EXTRA_TITLE = "reader_title";
    public static final String EXTRA_FORMAT = "reader_format";
    public static final String EXTRA_CODE = "reader_code";

    private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private String title;
    private final List<String> parts = new ArrayList<String>();
    private TextView pageView;
    private TextView bookmarksView;
    private String code;
    private final List<UserSyncBookMarkInfo> bookmarks = new ArrayList<UserSyncBookMarkInfo>();
    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    public static void open(Context context, String title, ActiveFormat format, File folder) {
        open(context, null, title, format, folder);
    }

    public static void open(Context context, String code, String title, ActiveFormat format, File folder) {
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_PATH, folder.getPath());
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FORMAT, format.name());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        code = getIntent().getStringExtra(EXTRA_CODE);
        File folder = new File(getIntent().getStringExtra(EXTRA_PATH));
        boolean epub = ActiveFormat.Epub.name().equals(getIntent().getStringExtra(EXTRA_FORMAT));
        String summary;
        try {
            if (epub) {
                readEpub(findFile(folder, ".epub"));
                summary = parts.size() + (parts.size() == 1 ? " chapter" : " chapters");
            } else {
                readPdf(folder);
                summary = parts.size() + (parts.size() == 1 ? " page" : " pages");
            }
        } catch (Exception e) {
            parts.clear();
            summary = "Cannot open: " + e.getMessage();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(20);
        root.addView(titleView);
        TextView summaryView = new TextView(this);
        summaryView.setText(summary);
        root.addView(summaryView);
        pageView = new TextView(this);
        pageView.setMinHeight(200);
        root.addView(pageView);
        bookmarksView = new TextView(this);
        root.addView(bookmarksView);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, parts));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPart(position);
                submitPage(position);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                toggleBookmark(position);
                return true;
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (!parts.isEmpty()) {
            showPart(0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isSynced()) {
            spiceManager.start(this);
            loadLastPage();
            loadBookmarks();
        }
    }

    @Override
    protected void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    /** Only a signed-in reader of a known book syncs its place. */
    private boolean isSynced() {
        return code != null && !parts.isEmpty() && ServiceLocator.getInstance().getSession().isLoggedIn();
    }

    private ClientLibraryAPIService library() {
        return ServiceLocator.getInstance().getServiceManager().getLibraryApi();
    }

    private int userId() {
        return ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getAccountId();
    }

    private String token() {
        return ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getAccessToken();
    }

    /** The service counts pages from 1; 0 means the book was not read yet. */
    private void loadLastPage() {
        spiceManager.execute(library().requestGetSyncLatestPage(ApiFactory.getInstance().getAppCode(), userId(), token(), code), new RequestListener<UserSyncLastPageCore>() {
            @Override
            public void onRequestSuccess(UserSyncLastPageCore result) {
                int page = result.getData() == null ? 0 : result.getData().getLastpageindexe();
                if (page > 0 && page <= parts.size()) {
                    showPart(page - 1);
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
            }
        });
    }

    private void submitPage(int position) {
        if (isSynced()) {
            spiceManager.execute(library().requestSubmitSyncLatestPage(ApiFactory.getInstance().getAppCode(), userId(), token(), code, "0", position + 1), new RequestListener<ApiResult>() {
                @Override
                public void onRequestSuccess(ApiResult result) {
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                }
            });
        }
    }

    private void loadBookmarks() {
        spiceManager.execute(library().requestGetSyncBookmarkInfo(ApiFactory.getInstance().getAppCode(), userId(), token(), code), new RequestListener<UserSyncBookMarkCore>() {
            @Override
            public void onRequestSuccess(UserSyncBookMarkCore result) {
                bookmarks.clear();
                if (result.getData() != null) {
                    bookmarks.addAll(result.getData().getList());
                }
                StringBuilder shown = new StringBuilder();
                for (UserSyncBookMarkInfo mark : bookmarks) {
                    shown.append(shown.length() == 0 ? "Bookmarks: " : ", ").append(mark.getPageindex());
                }
                bookmarksView.setText(shown.toString());
            }

            @Override
            public void onRequestFailure(SpiceException e) {
            }
        });
    }

    /** A page with a bookmark loses it, another gets one; the list is reloaded afterwards. */
    private void toggleBookmark(int position) {
        if (!isSynced()) {
            return;
        }
        RequestListener<ValueBooleanCore> reload = new RequestListener<ValueBooleanCore>() {
            @Override
            public void onRequestSuccess(ValueBooleanCore result) {
                loadBookmarks();
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                loadBookmarks();
            }
        };
        for (UserSyncBookMarkInfo mark : bookmarks) {
            if (mark.getPageindex() == position + 1) {
                spiceManager.execute(library().requestDeleteSyncBookmark(ApiFactory.getInstance().getAppCode(), userId(), token(), mark.getBookmarkID()), reload);
                return;
            }
        }
        String type = ActiveFormat.Epub.name().equals(getIntent().getStringExtra(EXTRA_FORMAT)) ? UserSyncBookMarkInfo.TYPE_BOOK : UserSyncBookMarkInfo.TYPE_MAGAZINE;
        SubmitSyncBookMarkRequestInfo info = new SubmitSyncBookMarkRequestInfo(parts.get(position), position + 1, 0, parts.size(), type);
        spiceManager.execute(library().requestSubmitSyncBookmark(ApiFactory.getInstance().getAppCode(), userId(), token(), code, info), reload);
    }

    /** The renderer's stand-in: names the page or chapter instead of drawing it. */
    private void showPart(int position) {
        pageView.setText(parts.get(position) + " (" + (position + 1) + "/" + parts.size() + ")");
    }

    private static File findFile(File folder, String suffix) throws IOException {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().toLowerCase().endsWith(suffix)) {
                    return file;
                }
            }
        }
        throw new IOException("no " + suffix + " file in " + folder);
    }

    /** One entry per page of the PDF files, in page order of their file names. */
    private void readPdf(File folder) throws IOException {
        File[] files = folder.listFiles();
        List<File> pdfs = new ArrayList<File>();
        if (files != null) {
            for (File file : files) {
                if (file.getName().toLowerCase().endsWith(".pdf")) {
                    pdfs.add(file);
                }
            }
        }
        if (pdfs.isEmpty()) {
            throw new IOException("no .pdf file in " + folder);
        }
        File[] sorted = pdfs.toArray(new File[pdfs.size()]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long na = number(a.getName()), nb = number(b.getName());
                return na != nb ? (na < nb ? -1 : 1) : a.getName().compareTo(b.getName());
            }
        });
        for (File pdf : sorted) {
            int pages = countPages(pdf);
            for (int i = 0; i < pages; i++) {
                parts.add("Page " + (parts.size() + 1));
            }
        }
    }

    /** Counts the matches of PDF_PAGE while reading the file in pieces, without holding it whole. */
    private static int countPages(File pdf) throws IOException {
        InputStream in = new FileInputStream(pdf);
        try {
            byte[] buffer = new byte[8192];
            int count = 0, read = 0, s = 0, n;
            while ((n = in.read(buffer)) != -1) {
                for (int i = 0; i < n; i++) {
                    int c = buffer[i] & 0xFF;
                    if (read < 4 && c != "%PDF".charAt(read)) {
                        throw new IOException(pdf.getName() + " is not a PDF");
                    }
                    read++;
                    if (s == 10) {
                        if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                            count++;
                        }
                        s = 0;
                    }
                    if ((s < 5 && c == "/Type".charAt(s)) || (s >= 5 && s < 10 && c == "/Page".charAt(s - 5))) {
                        s++;
                    } else if (s != 5 || " \t\n\u000B\f\r".indexOf(c) < 0) {
                        s = c == '/' ? 1 : (s == 6 && c == 'T' ? 2 : 0);
                    }
                }
            }
            if (read < 4) {
                throw new IOException(pdf.getName() + " is not a PDF");
            }
            return s == 10 ? count + 1 : count;
        } finally {
            in.close();
        }
    }

    private static long number(String name) {
        String digits = name.replaceAll("\\D", "");
        return digits.isEmpty() ? Long.MAX_VALUE : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }

    /** The book title from the package file and one entry per spine document, named by its title. */
    private void readEpub(File file) throws Exception {
        ZipFile zip = new ZipFile(file);
        try {
            String opfPath = attribute(zip, "META-INF/container.xml", "rootfile", "full-path");
            String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            Map<String, String> manifest = new HashMap<String, String>();
            List<String> spine = new ArrayList<String>();
            XmlPullParser parser = parser(zip, opfPath);
            String bookTitle = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("title".equals(parser.getName()) && bookTitle == null) {
                    bookTitle = parser.nextText().trim();
                } else if ("item".equals(parser.getName())) {
                    manifest.put(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "href"));
                } else if ("itemref".equals(parser.getName())) {
                    spine.add(parser.getAttributeValue(null, "idref"));
                }
            }
            if (bookTitle != null && bookTitle.length() > 0) {
                title = bookTitle;
            }
            for (String idref : spine) {
                String href = manifest.get(idref);
                if (href != null) {
                    String chapterTitle = text(zip, base + href, "title");
                    parts.add(chapterTitle != null && chapterTitle.length() > 0 ? chapterTitle : href);
                }
            }
        } finally {
            zip.close();
        }
    }

    private static XmlPullParser parser(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException("missing " + name);
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(zip.getInputStream(entry), "UTF-8");
        return parser;
    }

    private static String attribute(ZipFile zip, String name, String tag, String attribute) throws Exception {
        XmlPullParser parser = parser(zip, name);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                return parser.getAttributeValue(null, attribute);
            }
        }
        throw new IOException("no " + tag + " in " + name);
    }

    private static String text(ZipFile zip, String name, String tag) throws Exception {
        XmlPullParser parser = parser(zip, name);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                return parser.nextText().trim();
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
