package melnevex.lib.ookbeeme.storage;

import java.io.File;

import melnevex.lib.config.AppConfig;

/**
 * Where the downloaded files of an issue live: one folder per format and issue code under the
 * app's storage folder, e.g. &lt;storage&gt;/content/epub/&lt;issueCode&gt;. With create set the
 * folder is made if missing.
 */
public class FormatFilePaths {
    private static final String CONTENT_DIR = "content";

    public static File getEpubPath(String issueCode, boolean create) {
        return getPath("epub", issueCode, create);
    }

    public static File getGreelanePath(String issueCode, boolean create) {
        return getPath("greelane", issueCode, create);
    }

    public static File getPdfPath(String issueCode, boolean create) {
        return getPath("pdf", issueCode, create);
    }

    public static File getAudioPath(String issueCode, boolean create) {
        return getPath("audio", issueCode, create);
    }

    private static File getPath(String format, String issueCode, boolean create) {
        File dir = new File(new File(new File(AppConfig.getStorageDir(), CONTENT_DIR), format), issueCode);
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
