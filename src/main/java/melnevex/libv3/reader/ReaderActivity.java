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

/**
 * The plain reader of a downloaded issue: opens the PDF pages or the EPUB file in the folder it is
 * handed and shows the title and the pages or chapters. Drawing a page is the renderer's work; here
 * the chosen page or chapter is only named.
 */
public class ReaderActivity extends Activity {
    public static final String EXTRA_PATH = "reader_path";
    public static final String EXTRA_TITLE = "reader_title";
    public static final String EXTRA_FORMAT = "reader_format";

    private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private String title;
    private final List<String> parts = new ArrayList<String>();
    private TextView pageView;

    public static void open(Context context, String title, ActiveFormat format, File folder) {
        Intent intent = new Intent(context, ReaderActivity.class);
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
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, parts));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPart(position);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (!parts.isEmpty()) {
            showPart(0);
        }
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
            String text = new String(readAll(new FileInputStream(pdf)), "ISO-8859-1");
            if (!text.startsWith("%PDF")) {
                throw new IOException(pdf.getName() + " is not a PDF");
            }
            Matcher matcher = PDF_PAGE.matcher(text);
            while (matcher.find()) {
                parts.add("Page " + (parts.size() + 1));
            }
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
