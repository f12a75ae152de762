/*
 * Opens the on-device SQLite database that holds the audio module's three tables: per-user
 * audiobook records, chapters and bookmarks. Callers keep no helper of their own; they go through
 * get(), which returns a writable connection from one shared helper, so onCreate runs only when
 * the file is first created.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the audiobooks a user has opened, their chapters and bookmarks.
 */
class ObAudioDatabase extends SQLiteOpenHelper {

    static final String TABLE_USER_DATA = "ob_audio_user_data";
    static final String TABLE_CHAPTER = "ob_audio_chapter_data";
    static final String TABLE_BOOKMARK = "ob_audio_bookmark";

    private static final String NAME = "ob_audio.db";
    private static final int VERSION = 1;
    /**
     * The shared helper is rebuilt only when get() is given a different application context;
     * instanceContext is compared by reference, not by equality.
     */
    private static ObAudioDatabase instance;
    private static Context instanceContext;

    static synchronized SQLiteDatabase get(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instanceContext != appContext) {
            instance = new ObAudioDatabase(appContext);
            instanceContext = appContext;
        }
        // getWritableDatabase opens the file, or creates it and runs onCreate on first use, so
        // every caller gets a connection it can write to.
        return instance.getWritableDatabase();
    }

    private ObAudioDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Chapter and bookmark rows are keyed only by audiobook_id, not user_id, so every user of
        // the same audiobook on the device shares them; is_remove is kept as INTEGER 1 or 0.
        db.execSQL("CREATE TABLE " + TABLE_USER_DATA + " (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, audiobook_id INTEGER, "
                + "title TEXT, author TEXT, narrator TEXT, image_url TEXT, duration INTEGER, issue_date TEXT, added_date TEXT, "
                + "permission_level INTEGER, is_remove INTEGER, recent_read_date TEXT, chapter INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_CHAPTER + " (id INTEGER PRIMARY KEY AUTOINCREMENT, audiobook_id INTEGER, chapter INTEGER, "
                + "title TEXT, file_url TEXT, file_key TEXT, revision INTEGER, duration INTEGER, file_size INTEGER, downloaded INTEGER, position INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + " (id INTEGER PRIMARY KEY AUTOINCREMENT, audiobook_id INTEGER, chapter INTEGER, "
                + "time INTEGER, title TEXT, created_date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
