/*
 * Stores small per-book and per-issue flags, a cached download queue and reader settings in
 * private Android SharedPreferences files. Download-complete and audio flags are kept as Gson JSON
 * maps inside single string entries. Their setters read the current JSON, parse it with
 * parseJsonMap, change one entry and write the whole map back, and their getters parse it and
 * default to false. The flag and RTL methods swap a null Context for the one from AppConfigHolder,
 * but the download-queue and reading methods use the given context as is.
 */
package melnevex.lib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.format.ActiveFormat;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueCacheInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import org.springframework.util.CollectionUtils;

public class PreferenceStore {
    public static final String HASHMAP_ETAG = "hashmap_etag";
    public static final String CATALOG_ETAG = "catalog_etag";
    public static final String CATALOG_OBJECT_CORE = "catalog_object_core";
    public static final String CATALOG_LIST_ETAG = "catalog_list_etag";
    public static final String LIST_CATALOG_OBJECT = "list_catalog_object";

    public static final String PROFILE_DETAIL_PICTURE_ETAG = "profile_detail_picture_etag";

    public static final String HASH_AUDIO = "hashAudio";

    /**
     * The file name is the enum's label from toString, not its constant name, so RTL opens
     * "Book_RTL" and changing a label points the code at a different file.
     */
    private static SharedPreferences getPreferences(Context context, PreferenceFile name) {
        return context.getSharedPreferences(name.toString(), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getApplicationSettings(Context context) {
        return context.getSharedPreferences("APPLICATION_SETTINGS_PREFERENCES", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getETagPreferences(Context context) {
        return context.getSharedPreferences("eTagPreference", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new empty map for null input, malformed JSON or JSON that Gson turns into null
     * (such as "null" or an empty string), so callers can always put into the result. With Object
     * values Gson gives Boolean for true/false, which the getters cast back.
     */
    public static HashMap<String, Object> parseJsonMap(String jsonString) {
        if (jsonString == null)
            return new HashMap<>();

        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        HashMap<String, Object> destination = null;
        try {
            destination = gson.fromJson(jsonString, type);
        } catch (Exception ex) {
            // malformed JSON falls back to an empty map
        }
        if (destination == null)
            destination = new HashMap<>();
        return destination;
    }

    public static String toJson(HashMap<String, Object> source) {
        Gson gson = new Gson();
        String json = gson.toJson(source);
        return json;
    }

    /**
     * Looks up the map stored under issueCode in DOWNLOAD_COMPLETE, then the entry named by
     * format.toString(). For a stored {"X":true}, a format whose toString is "X" gives true, and
     * any other format gives false.
     */
    public static boolean isDownloadComplete(Context context, String issueCode, ActiveFormat format) {
        if (context == null) {
            context = AppConfigHolder.getInstance().getContext();
        }

        final SharedPreferences preferences = getPreferences(context, PreferenceFile.DOWNLOAD_COMPLETE);
        final String json = preferences.getString(issueCode, null);
        Object o = null;

        if (json != null) {
            HashMap<String, Object> sourceHashMap = parseJsonMap(json);
            o = sourceHashMap.get(format.toString());
        }
        if (o != null)
            return (Boolean) o;
        else
            return false;

    }

    public static void setDownloadComplete(Context context, String issueCode, ActiveFormat format, boolean complete) {
        if (context == null) {
            context = AppConfigHolder.getInstance().getContext();
        }
        // A null issueCode, or a null or NONE format, makes the call do nothing, so no entry is
        // ever written for NONE.
        if ((issueCode == null) || ((format == null) || (format == ActiveFormat.NONE)))
            return;

        final SharedPreferences preferences = getPreferences(context, PreferenceFile.DOWNLOAD_COMPLETE);
        final String json = preferences.getString(issueCode, null);
        // Starting from the stored map keeps the flags of the issue's other formats; writing a
        // fresh map would erase them.
        HashMap<String, Object> sourceHashMap = new HashMap<>();
        if (json != null) {
            sourceHashMap = parseJsonMap(json);

        }
        sourceHashMap.put(format.toString(), complete);
        String resultJson = toJson(sourceHashMap);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // an isDownloadComplete call right after this sees the new value.
        getPreferences(context, PreferenceFile.DOWNLOAD_COMPLETE).edit().putString(issueCode, resultJson).apply();
    }

    public static void setRtlFlag(Context context, String bookId, boolean isRtl) {
        if (context == null)
            context = AppConfigHolder.getInstance().getContext();
        // Unlike the JSON-based flags, the boolean is stored directly under bookId, and commit
        // writes synchronously.
        getPreferences(context, PreferenceFile.RTL).edit().putBoolean(bookId, isRtl).commit();
    }

    public static boolean isRtlFlag(Context context, String bookId) {
        if (context == null)
            context = AppConfigHolder.getInstance().getContext();
        return getPreferences(context, PreferenceFile.RTL).getBoolean(bookId, false);
    }

    private static SharedPreferences getAudioFlagPreferences(Context context) {
        return context.getSharedPreferences("audioFlagPreference", Context.MODE_PRIVATE);
    }

    /**
     * Flags for all issues share one JSON map under HASH_AUDIO. Each call rewrites the whole map
     * after reading the latest one, so calls for different issue codes keep each other's entries.
     */
    public static void setHashAudio(Context context, String issueCode, boolean isAudio) {
        if (context == null)
            context = AppConfigHolder.getInstance().getContext();
        if (issueCode == null)
            return;
        SharedPreferences preferences = getAudioFlagPreferences(context);
        String json = preferences.getString(HASH_AUDIO, null);
        HashMap<String, Object> sourceHashMap = new HashMap<>();
        if (json != null) {
            sourceHashMap = parseJsonMap(json);
        }
        sourceHashMap.put(issueCode, isAudio);
        String resultJson = toJson(sourceHashMap);
        getAudioFlagPreferences(context).edit().putString(HASH_AUDIO, resultJson).apply();
    }

    /**
     * A missing HASH_AUDIO entry, malformed JSON or an issue code absent from the map all give
     * false.
     */
    public static boolean isHashAudio(Context context, String issueCode) {
        if (context == null)
            context = AppConfigHolder.getInstance().getContext();
        SharedPreferences preferences = getAudioFlagPreferences(context);
        String json = preferences.getString(HASH_AUDIO, null);
        Object o = null;

        if (json != null) {
            HashMap<String, Object> sourceHashMap = parseJsonMap(json);
            o = sourceHashMap.get(issueCode);
        }
        if (o != null)
            return (Boolean) o;
        else
            return false;
    }

    /**
     * Each constant names one preferences file through its label; code is only exposed by getCode
     * and plays no part in choosing the file.
     */
    enum PreferenceFile {
        DOWNLOAD_COMPLETE("DOWNLOAD_COMPLETE", 1),
        DOWNLOAD_QUEUE_CACHE("DOWNLOAD_QUEUE_CACHE", 2),
        READING_PREFERENCES("Reading Preferences", 3),
        RTL("Book_RTL", 4);

        private String label;
        private int code;

        PreferenceFile(String label, int code) {
            this.label = label;
            this.code = code;
        }

        @Override
        public String toString() {
            return label;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * A null or empty list does nothing. Otherwise each item is saved as Gson JSON under its own
     * getSharePreferencesKey, replacing any entry with that key and leaving other stored entries
     * in place.
     */
    public static void saveDownloadQueue(Context context, List<DownloadQueueCacheInfo> infoList) {
        if (CollectionUtils.isEmpty(infoList))
            return;
        SharedPreferences sharedPreferences = PreferenceStore.getPreferences(context, PreferenceFile.DOWNLOAD_QUEUE_CACHE);
        for (DownloadQueueCacheInfo soraCoreDownloadInfo : infoList) {
            String key = soraCoreDownloadInfo.getSharePreferencesKey();
            Gson gson = new Gson();
            String json = gson.toJson(soraCoreDownloadInfo);
            sharedPreferences.edit().putString(key, json).apply();
        }
    }

    /**
     * Reads every entry in the queue file, skips empty strings, parses the rest, and drops items
     * whose status is None. The result is keyed by issue code, not by the stored key, so two
     * stored entries with the same issue code become one: the one getAll's unspecified order
     * reaches last.
     */
    public static ArrayMap<String, DownloadQueueCacheInfo> loadDownloadQueue(Context context) {
        SharedPreferences sharedPreferences = PreferenceStore.getPreferences(context, PreferenceFile.DOWNLOAD_QUEUE_CACHE);
        ArrayMap<String, DownloadQueueCacheInfo> soraCoreDownloadInfoArrayMap = new ArrayMap<>();
        for (String key : sharedPreferences.getAll().keySet()) {
            String value = sharedPreferences.getString(key, "");
            if (TextUtils.isEmpty(value))
                continue;
            Gson gson = new Gson();
            DownloadQueueCacheInfo qCacheInfo = gson.fromJson(value, DownloadQueueCacheInfo.class);
            if (qCacheInfo.getDownloadQueueStatus() == DownloadQueueStatus.None)
                continue;
            soraCoreDownloadInfoArrayMap.put(qCacheInfo.getIssueCode(), qCacheInfo);
        }
        return soraCoreDownloadInfoArrayMap;
    }

    public static void clearDownloadQueue(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context, PreferenceFile.DOWNLOAD_QUEUE_CACHE);
        // Removes every entry in the queue file, including ones written before the last
        // saveDownloadQueue.
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Reader settings live in READING_PREFERENCES under ReadingKey.toString(): on/off settings as
     * booleans and modes as the int from ReadingMode.getValue().
     */
    public static class ReadingPreferences {
        /**
         * The stored key is keyName; keyValue is only returned by getValue.
         */
        public enum ReadingKey {
            KEY_THEME("KEY_THEME", 1),
            KEY_LANDSCAPE("KEY_LANDSCAPE", 2),
            KEY_ENABLE_TOC("KEY_ENABLE_TOC", 3),
            KEY_LOCK_SCREEN("KEY_LOCK_SCREEN", 4);
            private String keyName;
            private int keyValue;

            ReadingKey(String name, int value) {
                keyName = name;
                keyValue = value;
            }

            @Override
            public String toString() {
                return keyName;
            }

            public int getValue() {
                return this.keyValue;
            }
        }

        public static void setReadingFlag(Context context, boolean isOn, ReadingKey key) {
            PreferenceStore.getPreferences(context, PreferenceFile.READING_PREFERENCES).edit().putBoolean(key.toString(), isOn).apply();

        }

        /**
         * Returns false when nothing has been saved for key.
         */
        public static boolean getReadingFlag(Context context, ReadingKey key) {
            return PreferenceStore.getPreferences(context, PreferenceFile.READING_PREFERENCES).getBoolean(key.toString(), false);
        }

        public static void setReadingValue(Context context, ReadingMode readingMode, ReadingKey key) {
            PreferenceStore.getPreferences(context, PreferenceFile.READING_PREFERENCES).edit().putInt(key.toString(), readingMode.getValue()).apply();
        }

        /**
         * readingTheme only supplies the default. With nothing stored under KEY_THEME, passing
         * THEME_NORMAL returns 1. The result is a raw int that callers must map back to a
         * ReadingMode.
         */
        public static int getReadingValue(Context context, ReadingMode readingTheme, ReadingKey key) {
            return PreferenceStore.getPreferences(context, PreferenceFile.READING_PREFERENCES).getInt(key.toString(), readingTheme.getValue());
        }

        /**
         * value is what gets persisted, so renumbering a constant makes saved settings read back
         * as a different mode. ERROR uses -404, outside the range used by the real modes.
         */
        public enum ReadingMode {
            ERROR(-404),
            THEME_NORMAL(1),
            THEME_SEPIA(2),
            THEME_NIGHT(3),
            SINGLE_PAGE(4),
            DOUBLE_PAGE(5);

            private int value;

            ReadingMode(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }


}
