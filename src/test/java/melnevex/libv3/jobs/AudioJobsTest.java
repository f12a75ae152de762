package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.FileDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import melnevex.lib.BaseIssueTask;
import melnevex.lib.R;
import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.preferences.NetworkUtils;
import melnevex.lib.v3.audio.AudioBookManager;
import melnevex.lib.v3.audio.AudioDownloadTask;
import melnevex.lib.v3.audio.AudioListener;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.player.BookmarkActivity;
import melnevex.lib.v3.audio.player.DecryptDataSource;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * J38: the reader signs in, an audiobook bought into the backend's library is fetched, downloaded,
 * decrypted and played with a bookmark and another speed.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

    private Application app;

    @Before
    public void signIn() throws Exception {
        BackendServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        AppConfigHolder.init(app);
        ApiClient client = load(ServiceLocator.getInstance().getSession().getClient().getAuthApi().signIn("reader@mail.example", "secret1",
                AppConfig.clientId, NetworkUtils.getDeviceId(), AppConfigHolder.getInstance().getEnvironment())).getData();
        ServiceLocator.getInstance().startSession(new UserSession("reader@mail.example"), client, false, false);
    }

    private static <T> T load(SpringAndroidSpiceRequest<T> request) throws Exception {
        RestTemplate template = new RestTemplate();
        template.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        request.setRestTemplate(template);
        return request.loadDataFromNetwork();
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static View button(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void boughtAudiobookIsDownloadedDecryptedAndPlayedWithBookmarkAndSpeed() throws Exception {
        UserLibraryInfo info = new UserLibraryInfo();
        info.setItemType(UserLibraryInfo.TYPE_AUDIO);
        info.setIssueCode("4003");
        AudioDownloadTask task = new AudioDownloadTask(app, info, new AudioListener() {
        });
        Thread download = new Thread(task);
        download.start();
        download.join(30000);
        assertEquals(BaseIssueTask.State.Completed, task.getState());

        AudioBookManager manager = AudioBookManager.getInstance();
        manager.release();
        manager.load(app, task.getSession());
        ObAudioChapterData chapter = manager.getChapters().get(0);
        DecryptDataSource source = new DecryptDataSource(new FileDataSource(), chapter.getFileKey().getBytes("UTF-8"));
        source.open(new DataSpec(Uri.fromFile(chapter.getFile(app)), 0, -1));
        byte[] head = new byte[12];
        source.read(head, 0, 12);
        source.close();
        assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(head, 8, 4, "US-ASCII"));
        assertEquals(500, manager.getDuration());

        Robolectric.buildService(MusicService.class).create();
        PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class).setup().get();
        View root = player.getWindow().getDecorView();
        manager.playBookmark(2, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(texts(root, new ArrayList<String>()).toString(), texts(root, new ArrayList<String>()).contains("South"));
        button(root, "\u23f8").performClick();
        assertEquals(200, manager.getPosition());
        button(root, "+ Bookmark").performClick();
        manager.playBookmark(1, 0);
        assertEquals("North", manager.getCurrentChapter().getTitle());

        button(root, "Bookmarks").performClick();
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        ListView list = (ListView) bookmarks.findViewById(R.id.bookmark_list);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("South", manager.getCurrentChapter().getTitle());
        assertEquals(200, manager.getPosition());

        button(root, "\u23f8").performClick();
        long paused = manager.getPosition();
        button(root, "\u25b6").performClick();
        button(root, "1.0x").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        button(root, "\u23f8").performClick();
        assertEquals(paused + 250, manager.getPosition());
        assertTrue(texts(root, new ArrayList<String>()).contains("1.25x"));
    }
}
