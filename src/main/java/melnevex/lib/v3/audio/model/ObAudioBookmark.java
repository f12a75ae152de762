/*
 * Stores the places a user marked in an audiobook as rows of the bookmark table. The public
 * constructor stamps the creation time, and save inserts a new row and keeps its id. findAll reads
 * rows back into objects, and delete removes a row by that id.
 */
package melnevex.lib.v3.audio.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A place in an audiobook the user marked: chapter and time in milliseconds.
 */
public class ObAudioBookmark {

    /**
     * Stays 0 until save or findAll sets it.
     */
    private long id;
    private int audiobookId;
    private int chapter;
    private long time;
    private String title;
    private long createdDate;

    public ObAudioBookmark(int audiobookId, int chapter, long time, String title) {
        this.audiobookId = audiobookId;
        this.chapter = chapter;
        this.time = time;
        this.title = title;
        // Milliseconds since the epoch; findAll sorts by this value.
        this.createdDate = System.currentTimeMillis();
    }

    private ObAudioBookmark() {
    }

    /**
     * The bookmarks whose column equals the first value, oldest first.
     */
    public static List<ObAudioBookmark> findAll(String column, List<Object> values, Context context) {
        // Only the first value is used, turned into a string for the ? argument, so an empty list
        // throws. For example, column audiobook_id with [42] selects audiobook_id = 42.
        Cursor cursor = ObAudioDatabase.get(context).query(ObAudioDatabase.TABLE_BOOKMARK, null, column + " = ?",
                new String[]{String.valueOf(values.get(0))}, null, null, "created_date");
        List<ObAudioBookmark> bookmarks = new ArrayList<ObAudioBookmark>();
        try {
            while (cursor.moveToNext()) {
                ObAudioBookmark bookmark = new ObAudioBookmark();
                bookmark.id = cursor.getLong(cursor.getColumnIndex("id"));
                bookmark.audiobookId = cursor.getInt(cursor.getColumnIndex("audiobook_id"));
                bookmark.chapter = cursor.getInt(cursor.getColumnIndex("chapter"));
                bookmark.time = cursor.getLong(cursor.getColumnIndex("time"));
                bookmark.title = cursor.getString(cursor.getColumnIndex("title"));
                bookmark.createdDate = cursor.getLong(cursor.getColumnIndex("created_date"));
                bookmarks.add(bookmark);
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            cursor.close();
        }
        return bookmarks;
    }

    public void save(Context context) {
        ContentValues values = new ContentValues();
        values.put("audiobook_id", audiobookId);
        values.put("chapter", chapter);
        values.put("time", time);
        values.put("title", title);
        values.put("created_date", createdDate);
        // Every call inserts a new row; SQLiteDatabase.insert returns -1 on error, and id then
        // holds that.
        id = ObAudioDatabase.get(context).insert(ObAudioDatabase.TABLE_BOOKMARK, null, values);
    }

    public void delete(Context context) {
        // For a bookmark never saved, id is 0 and the delete matches no row.
        ObAudioDatabase.get(context).delete(ObAudioDatabase.TABLE_BOOKMARK, "id = ?", new String[]{String.valueOf(id)});
    }

    public int getChapter() {
        return chapter;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
