/*
 * Builds RoboSpice requests that answer from the book's downloaded audio folder, in the same
 * response types the online chapter and download requests give. getChapters and getDownloads both
 * number their entries from listFiles, so chapter numbers and file numbers agree for the same id.
 * The folder is read each time a request runs, not when the request is built.
 */
package core.storage;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melnevex.lib.ookbeeme.service.audiobook.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audiobook.AudioChapterList;
import melnevex.lib.ookbeeme.service.audiobook.AudioWidgetInfoResponse;
import melnevex.lib.ookbeeme.service.audiobook.AuthorInfoResponse;
import melnevex.lib.ookbeeme.service.audiobook.ContentFileInfo;
import melnevex.lib.ookbeeme.service.audiobook.ItemList;
import melnevex.lib.ookbeeme.storage.FormatFilePaths;

/**
 * Answers the audiobook chapter and file requests from the files already downloaded, for use
 * without a connection. The files of a book are its audio folder's files in name order, numbered
 * from 1. The folder is the same for every user of the device, so the user id only says whose
 * request it is.
 */
public class LocalLibraryStore {
    private static LocalLibraryStore instance;

    /**
     * Created lazily on the first call; synchronized so two threads cannot each make an instance.
     */
    public static synchronized LocalLibraryStore getInstance() {
        if (instance == null) {
            instance = new LocalLibraryStore();
        }
        return instance;
    }

    /**
     * Each chapter takes its position in the sorted list as its number, the file name as its title
     * and the byte length as its size. A missing folder, or one with no usable files, gives an
     * empty chapter list rather than an error.
     */
    public SpringAndroidSpiceRequest<AudioWidgetInfoResponse> getChapters(int userId, final int audioId) {
        return new SpringAndroidSpiceRequest<AudioWidgetInfoResponse>(AudioWidgetInfoResponse.class) {
            @Override
            public AudioWidgetInfoResponse loadDataFromNetwork() {
                List<AudioChapterInfo> chapters = new ArrayList<>();
                List<File> files = listFiles(audioId);
                for (int i = 0; i < files.size(); i++) {
                    AudioChapterInfo chapter = new AudioChapterInfo();
                    chapter.setNumber(i + 1);
                    chapter.setTitle(files.get(i).getName());
                    chapter.setFileSize(files.get(i).length());
                    chapters.add(chapter);
                }
                AudioChapterList list = new AudioChapterList();
                list.setList(chapters);
                AudioWidgetInfoResponse response = new AudioWidgetInfoResponse();
                response.setData(list);
                return response;
            }
        };
    }

    public SpringAndroidSpiceRequest<AuthorInfoResponse> getDownloads(int userId, final int bookId) {
        return new SpringAndroidSpiceRequest<AuthorInfoResponse>(AuthorInfoResponse.class) {
            @Override
            public AuthorInfoResponse loadDataFromNetwork() {
                List<ContentFileInfo> items = new ArrayList<>();
                List<File> files = listFiles(bookId);
                for (int i = 0; i < files.size(); i++) {
                    ContentFileInfo info = new ContentFileInfo();
                    info.setNumber(i + 1);
                    // A file: URI goes in the field that an online answer fills with a download
                    // url.
                    info.setFileUrl(files.get(i).toURI().toString());
                    items.add(info);
                }
                ItemList list = new ItemList();
                list.setList(items);
                AuthorInfoResponse response = new AuthorInfoResponse();
                response.setData(list);
                return response;
            }
        };
    }

    private static List<File> listFiles(int bookId) {
        // listFiles() returns null when the folder does not exist or cannot be read, and the null
        // check below turns that into an empty list.
        File[] files = FormatFilePaths.getAudioPath(String.valueOf(bookId), false).listFiles();
        List<File> result = new ArrayList<>();
        if (files != null) {
            // File sorts by path name, and that sets the numbering. For example, 01.mp3, 02.mp3
            // and 10.mp3 become 1, 2 and 3. Unpadded names 1.mp3, 10.mp3 and 2.mp3 also become 1,
            // 2 and 3, but in that order.
            Arrays.sort(files);
            for (File file : files) {
                // Skips folders, unfinished .part downloads and the cover image, so only complete
                // files count toward the numbers.
                if (file.isFile() && !file.getName().endsWith(".part") && !file.getName().equals("cover.jpg")) {
                    result.add(file);
                }
            }
        }
        return result;
    }
}
