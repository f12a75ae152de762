/*
 * Keeps one database row per audiobook chapter and the path of its file under
 * files/audio/<book>/<chapter>.dat. Server data enters through the constructor or update, both via
 * setInfo. save inserts the row while id is 0 and updates it afterwards. Callers set the
 * downloaded flag once the file exists, and updateToNewRevision clears it. savePosition writes the
 * position column on its own.
 */
package melnevex.lib.v3.audio.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audiobook.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audiobook.ContentFileInfo;

/**
 * One chapter of an audiobook: where its encrypted file comes from, the key that decrypts it, its
 * revision, whether the file is on the device and the time the user reached in it.
 */
public class ObAudioChapterData {

    /**
     * 0 means no row yet; save, delete and savePosition all depend on it.
     */
    private long id;
    private int audiobookId;
    private int chapter;
    private String title;
    private String fileUrl;
    private String fileKey;
    private int revision;
    private long duration;
    private long fileSize;
    private boolean downloaded;
    /**
     * save never writes this; only findAll and savePosition set it.
     */
    private long position;

    public ObAudioChapterData(ObAudioUserData userData, ContentFileInfo file, AudioChapterInfo info) {
        this.audiobookId = userData.getAudiobookId();
        // A new chapter starts with downloaded false and position 0 until saved or read back.
        setInfo(file, info);
    }

    private ObAudioChapterData() {
    }

    /**
     * Number, url, key and revision come from the file entry; title, duration and size come from
     * the chapter info.
     */
    private void setInfo(ContentFileInfo file, AudioChapterInfo info) {
        chapter = file.getNumber();
        fileUrl = file.getFileUrl();
        fileKey = file.getKey();
        revision = file.getContentRevision();
        title = info.getTitle();
        duration = info.getDuration();
        fileSize = info.getFileSize();
    }

    static List<ObAudioChapterData> findAll(int audiobookId, boolean downloadedOnly, Context context) {
        // downloaded = 1 matches how save stores the flag.
        String selection = downloadedOnly ? "audiobook_id = ? AND downloaded = 1" : "audiobook_id = ?";
        // Sorted by chapter number, ascending.
        Cursor cursor = ObAudioDatabase.get(context).query(ObAudioDatabase.TABLE_CHAPTER, null, selection,
                new String[]{String.valueOf(audiobookId)}, null, null, "chapter");
        List<ObAudioChapterData> chapters = new ArrayList<ObAudioChapterData>();
        try {
            while (cursor.moveToNext()) {
                ObAudioChapterData data = new ObAudioChapterData();
                data.id = cursor.getLong(cursor.getColumnIndex("id"));
                data.audiobookId = cursor.getInt(cursor.getColumnIndex("audiobook_id"));
                data.chapter = cursor.getInt(cursor.getColumnIndex("chapter"));
                data.title = cursor.getString(cursor.getColumnIndex("title"));
                data.fileUrl = cursor.getString(cursor.getColumnIndex("file_url"));
                data.fileKey = cursor.getString(cursor.getColumnIndex("file_key"));
                data.revision = cursor.getInt(cursor.getColumnIndex("revision"));
                data.duration = cursor.getLong(cursor.getColumnIndex("duration"));
                data.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
                // Any non-zero value reads as true.
                data.downloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) != 0;
                data.position = cursor.getLong(cursor.getColumnIndex("position"));
                chapters.add(data);
            }
        } finally {
            cursor.close();
        }
        return chapters;
    }

    /**
     * The chapters of the audiobook whose files have been downloaded.
     */
    public static List<ObAudioChapterData> findDownloadedAll(int audiobookId, Context context) {
        return findAll(audiobookId, true, context);
    }

    /**
     * Takes the server's file and chapter data, revision included.
     */
    public void update(ContentFileInfo file, AudioChapterInfo info, Context context) {
        // Nothing is written to the database here; loadSession follows this call with
        // updateToNewRevision, which saves.
        setInfo(file, info);
    }

    /**
     * Drops the downloaded file of the old revision; the chapter is fetched again at its next play.
     */
    public void updateToNewRevision(Context context) {
        // The old file is deleted before the flag is cleared and the row is saved, so requestFiles
        // then sees the chapter as missing.
        File file = getFile(context);
        if (file.exists()) {
            file.delete();
        }
        downloaded = false;
        save(context);
    }

    public void save(Context context) {
        ContentValues values = new ContentValues();
        values.put("audiobook_id", audiobookId);
        values.put("chapter", chapter);
        values.put("title", title);
        values.put("file_url", fileUrl);
        values.put("file_key", fileKey);
        values.put("revision", revision);
        values.put("duration", duration);
        values.put("file_size", fileSize);
        values.put("downloaded", downloaded ? 1 : 0);
        SQLiteDatabase db = ObAudioDatabase.get(context);
        // The first save inserts and keeps the new id, and later saves update that row. Position
        // is not among the values, so an update leaves the stored position alone.
        if (id == 0) {
            id = db.insert(ObAudioDatabase.TABLE_CHAPTER, null, values);
        } else {
            db.update(ObAudioDatabase.TABLE_CHAPTER, values, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    public void delete(Context context) {
        File file = getFile(context);
        if (file.exists()) {
            // The file goes first, then the row if there is one; id returns to 0, so a later save
            // inserts again.
            file.delete();
        }
        if (id != 0) {
            ObAudioDatabase.get(context).delete(ObAudioDatabase.TABLE_CHAPTER, "id = ?", new String[]{String.valueOf(id)});
            id = 0;
        }
    }

    /**
     * Where the chapter's encrypted file is kept.
     */
    public File getFile(Context context) {
        // For example, book 42, chapter 7 gives files/audio/42/7.dat, which is inside the folder
        // AudioIssueTask.getTargetDir makes and matches the name its downloads get.
        return new File(context.getFilesDir(), "audio/" + audiobookId + "/" + chapter + ".dat");
    }

    public void setDownloaded(boolean downloaded) {
        // Changes only the in-memory flag; save writes it.
        this.downloaded = downloaded;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public long getId() {
        return id;
    }

    public int getAudiobookId() {
        return audiobookId;
    }

    public int getChapter() {
        return chapter;
    }

    public String getTitle() {
        return title;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileKey() {
        return fileKey;
    }

    public int getRevision() {
        return revision;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The time in milliseconds the user reached in this chapter.
     */
    public long getPosition() {
        return position;
    }

    /**
     * Stores the time reached; only this column is written, so other copies of the chapter saved
     * later (e.g. by the download) do not undo it.
     */
    public void savePosition(long position, Context context) {
        this.position = position;
        ContentValues values = new ContentValues();
        values.put("position", position);
        // With id 0 no row matches, so only the in-memory value changes.
        ObAudioDatabase.get(context).update(ObAudioDatabase.TABLE_CHAPTER, values, "id = ?", new String[]{String.valueOf(id)});
    }
}
