package melnevex.lib.v3.audio;

import android.content.Context;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * Download of an audiobook started from a library row; tells an AudioListener how it goes.
 */
public class AudioDownloadTask extends AudioIssueTask {

    public AudioDownloadTask(Context context, UserLibraryInfo info, AudioListener listener) {
        super(context, info, listener);
    }
}
