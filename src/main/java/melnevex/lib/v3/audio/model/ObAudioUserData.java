/*
 * Maps one row of the user-data table to an object and back, keyed by the pair of user ID and
 * audiobook ID. The find methods query that pair and, unless told not to, insert a bare row when
 * none exists, so callers normally get a record with a database id. save() writes every column
 * except chapter, inserting when id is 0 and updating by id otherwise; chapter is written only
 * through saveChapter(). findOrCreate copies the library entry's header fields onto the record
 * before saving, and getChapters reads the chapter table by audiobook ID.
 */
package melnevex.lib.v3.audio.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audiobook.AudioRetrieveLibraryInfo;

/**
 * A user's record of one audiobook: its header data, when it was last listened to and the chapter
 * it was left at. Chapters are stored per audiobook.
 */
public class ObAudioUserData {

    /**
     * Row id from the database; 0 means the record has not been inserted yet and makes save()
     * insert.
     */
    private long id;
    private String userId;
    private int audiobookId;
    private String title;
    private String author;
    private String narrator;
    private String imageUrl;
    private int duration;
    private String issueDate;
    private String addedDate;
    private int permissionLevel;
    private boolean remove;
    private String recentReadDate;
    /**
     * Last chapter played; read from the row by fromCursor but never written by save().
     */
    private int chapter;

    /**
     * Builds an unsaved record with id 0 and no user ID; a save() on it would insert a row whose
     * user_id is null.
     */
    public ObAudioUserData(AudioRetrieveLibraryInfo info) {
        setInfo(info);
    }

    private ObAudioUserData() {
    }

    /**
     * Copies only header fields; id, userId, recentReadDate and chapter are left as they were,
     * which lets findOrCreate refresh a stored record without losing its reading state.
     */
    private void setInfo(AudioRetrieveLibraryInfo info) {
        audiobookId = info.getAudioId();
        title = info.getTitle();
        author = info.getAuthor();
        narrator = info.getNarrator();
        imageUrl = info.getCoverImageUrl();
        duration = info.getDuration();
        issueDate = info.getIssueDate();
        addedDate = info.getAddedDate();
        permissionLevel = info.getPermissionLevel();
        remove = info.isRemove();
    }

    /**
     * The user's record of the audiobook, made (without header data) when there is none yet.
     */
    public static ObAudioUserData find(String userId, int audiobookId, Context context) {
        return find(userId, audiobookId, context, true);
    }

    /**
     * The int user ID is written as a decimal string, e.g. 42 becomes "42", so it matches rows
     * stored through the String overloads.
     */
    public static ObAudioUserData find(int userId, int audiobookId, Context context) {
        return find(String.valueOf(userId), audiobookId, context, true);
    }

    public static ObAudioUserData find(int userId, int audiobookId, Context context, boolean create) {
        return find(String.valueOf(userId), audiobookId, context, create);
    }

    public static ObAudioUserData find(String userId, int audiobookId, Context context, boolean create) {
        // Both values are bound as text; if several rows share the pair, the first one the cursor
        // returns is used.
        Cursor cursor = ObAudioDatabase.get(context).query(ObAudioDatabase.TABLE_USER_DATA, null, "user_id = ? AND audiobook_id = ?",
                new String[]{String.valueOf(userId), String.valueOf(audiobookId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
        } finally {
            // Runs on every path, including the early return of a found record, so the cursor is
            // always closed.
            cursor.close();
        }
        // With create false a missing record yields null and nothing is written.
        if (!create) {
            return null;
        }
        ObAudioUserData data = new ObAudioUserData();
        data.userId = userId;
        data.audiobookId = audiobookId;
        // save() inserts here because id is still 0 and keeps the new row id; every header column
        // stays null or 0 until setInfo runs.
        data.save(context);
        return data;
    }

    /**
     * The user's record with its header data refreshed from the library entry; the recent-read
     * date is kept.
     */
    public static ObAudioUserData findOrCreate(int userId, AudioRetrieveLibraryInfo info, Context context) {
        return findOrCreate(String.valueOf(userId), info, context);
    }

    public static ObAudioUserData findOrCreate(String userId, AudioRetrieveLibraryInfo info, Context context) {
        // For a new record this inserts a bare row first and the save below then updates it, so
        // two writes happen.
        ObAudioUserData data = find(userId, info.getAudioId(), context, true);
        data.setInfo(info);
        data.save(context);
        return data;
    }

    private static ObAudioUserData fromCursor(Cursor cursor) {
        ObAudioUserData data = new ObAudioUserData();
        // Columns are looked up by name, which relies on the query above passing a null projection
        // and so selecting every column of the table created in ObAudioDatabase.
        data.id = cursor.getLong(cursor.getColumnIndex("id"));
        data.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        data.audiobookId = cursor.getInt(cursor.getColumnIndex("audiobook_id"));
        data.title = cursor.getString(cursor.getColumnIndex("title"));
        data.author = cursor.getString(cursor.getColumnIndex("author"));
        data.narrator = cursor.getString(cursor.getColumnIndex("narrator"));
        data.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        data.duration = cursor.getInt(cursor.getColumnIndex("duration"));
        data.issueDate = cursor.getString(cursor.getColumnIndex("issue_date"));
        data.addedDate = cursor.getString(cursor.getColumnIndex("added_date"));
        data.permissionLevel = cursor.getInt(cursor.getColumnIndex("permission_level"));
        // Any non-zero value reads as true, matching the 1 or 0 that save() writes.
        data.remove = cursor.getInt(cursor.getColumnIndex("is_remove")) != 0;
        data.recentReadDate = cursor.getString(cursor.getColumnIndex("recent_read_date"));
        data.chapter = cursor.getInt(cursor.getColumnIndex("chapter"));
        return data;
    }

    public void save(Context context) {
        // chapter is not among these values, so an update leaves the stored chapter untouched even
        // when this copy's field is stale.
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("audiobook_id", audiobookId);
        values.put("title", title);
        values.put("author", author);
        values.put("narrator", narrator);
        values.put("image_url", imageUrl);
        values.put("duration", duration);
        values.put("issue_date", issueDate);
        values.put("added_date", addedDate);
        values.put("permission_level", permissionLevel);
        values.put("is_remove", remove ? 1 : 0);
        values.put("recent_read_date", recentReadDate);
        SQLiteDatabase db = ObAudioDatabase.get(context);
        // id 0 marks a record never inserted; insert returns the new row id, which later saves use
        // to update the same row.
        if (id == 0) {
            id = db.insert(ObAudioDatabase.TABLE_USER_DATA, null, values);
        } else {
            db.update(ObAudioDatabase.TABLE_USER_DATA, values, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * The stored chapters of this audiobook in chapter order.
     */
    public List<ObAudioChapterData> getChapters(Context context) {
        // Builds a new list, so a caller can change the result without changing the list findAll
        // returned.
        List<ObAudioChapterData> chapters = new ArrayList<ObAudioChapterData>();
        chapters.addAll(ObAudioChapterData.findAll(audiobookId, false, context));
        return chapters;
    }

    public int getAudiobookId() {
        return audiobookId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getNarrator() {
        return narrator;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getDuration() {
        return duration;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public boolean isRemove() {
        return remove;
    }

    public String getRecentReadDate() {
        return recentReadDate;
    }

    public void setRecentReadDate(String recentReadDate) {
        this.recentReadDate = recentReadDate;
    }

    /**
     * Number of the chapter the user was listening to last; 0 before the first play.
     */
    public int getChapter() {
        return chapter;
    }

    /**
     * Stores the chapter now playing; only this column is written, so other copies of the record
     * saved later do not undo it.
     */
    public void saveChapter(int chapter, Context context) {
        // The field is set first so this object agrees with the row; the update matches by id, so
        // the record must already have been inserted.
        this.chapter = chapter;
        ContentValues values = new ContentValues();
        values.put("chapter", chapter);
        ObAudioDatabase.get(context).update(ObAudioDatabase.TABLE_USER_DATA, values, "id = ?", new String[]{String.valueOf(id)});
    }
}
