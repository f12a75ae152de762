package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static melnevex.libv3.jobs.Shop.load;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfoList;
import melnevex.lib.ookbeeme.service.audiobook.WidgetRequestFactory;
import melnevex.lib.ookbeeme.services.message.GetMessageCore;
import melnevex.lib.ookbeeme.services.message.MeClientMessageAPIServices;
import melnevex.lib.ookbeeme.services.message.MessageInfo;
import melnevex.lib.ookbeeme.services.message.SubmitMessageReadCore;
import melnevex.lib.ookbeeme.services.message.SubmitMessageReadJsonRequest;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.servicev4.shop.ShopService;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;

/**
 * The rules under search, age consent and messages: the shop search the search screens send finds
 * the items of the data that match the keyword and no others, a declined age consent hides mature
 * items from it, and a message marked read leaves the unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesBackendTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppConfig.init(context);
        Shop.backend();
    }

    private List<String> search(String keyword) throws Exception {
        melnevex.libv3.servicev4.shop.search.model.SearchShopResult result = load(new ShopService()
                .requestGetSearchShopInfoByType(ContentType.NONE, LibrarySyncHelper.getLibraryKey(context), keyword, 0, 50, AppConfig.LANGUAGE, null));
        List<String> titles = new ArrayList<String>();
        for (SearchShopWidgetInfo info : result.getData().getWidgets()) {
            titles.add(info.getTitle());
        }
        return titles;
    }

    @Test
    public void keywordFindsOnlyTheMatchingItems() throws Exception {
        List<String> titles = search("harbor");
        assertEquals(2, titles.size());
        assertTrue(titles.contains("The Silent Harbor"));
        assertTrue(titles.contains("The Silent Harbor (Audio)"));
        assertTrue(search("zebra").isEmpty());
    }

    @Test
    public void theAudioSearchFindsAudiobooksOnly() throws Exception {
        AudioBookInfoList result = load(new WidgetRequestFactory().searchWidgets("harbor", AppConfig.APP_CODE, 0, 20));
        assertEquals(1, result.getData().getList().size());
        assertEquals("The Silent Harbor (Audio)", result.getData().getList().get(0).getTitle());
    }

    @Test
    public void declinedAgeConsentHidesMatureItems() throws Exception {
        LibrarySyncHelper.setUnderAge(context, false);
        assertEquals(1, search("midnight").size());
        LibrarySyncHelper.setUnderAge(context, true);
        assertTrue(LibrarySyncHelper.getMatureContentSetting(AppConfigHolder.getInstance().getCurrentUser()));
        assertTrue(search("midnight").isEmpty());
    }

    private static String signIn(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://accounts.example/auth/signin").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(("{\"email\": \"" + email + "\", \"password\": \"" + password + "\"}").getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body.replaceFirst("(?s).*\"accessToken\"\\s*:\\s*\"([^\"]+)\".*", "$1");
    }

    private static int unread(List<MessageInfo> messages) {
        int count = 0;
        for (MessageInfo message : messages) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aMessageMarkedReadLeavesTheUnreadCount() throws Exception {
        String token = signIn("reader@mail.example", "secret1");
        MeClientMessageAPIServices services = new MeClientMessageAPIServices();

        GetMessageCore before = load(services.requestGetUserMessageInfo(AppConfig.APP_CODE, "100001", token, "0", "0", 50, 0, false));
        // the app's two messages and the reader's own, newest first; not the other user's
        assertEquals(3, before.getData().getList().size());
        assertEquals(503, before.getData().getList().get(0).getMessageId());
        int unreadBefore = unread(before.getData().getList());

        SubmitMessageReadCore read = ((SubmitMessageReadJsonRequest) services.requestSubmitUserMessageRead(AppConfig.APP_CODE, "100001", token, 503, 0)).loadDataFromNetwork();
        assertTrue(read.getData().isSuccess());

        GetMessageCore after = load(services.requestGetUserMessageInfo(AppConfig.APP_CODE, "100001", token, "0", "0", 50, 0, false));
        assertEquals(unreadBefore - 1, unread(after.getData().getList()));
        assertTrue(after.getData().getList().get(0).isRead());
    }

    @Test
    public void anotherUsersMessageCannotBeMarkedRead() throws Exception {
        String token = signIn("reader@mail.example", "secret1");
        try {
            ((SubmitMessageReadJsonRequest) new MeClientMessageAPIServices().requestSubmitUserMessageRead(AppConfig.APP_CODE, "100001", token, 504, 0)).loadDataFromNetwork();
            fail();
        } catch (Exception expected) {
            // the reply is 404, so the request ends in an Exception
        }
    }

    @Test
    public void theAppsMessagesReachAGuest() throws Exception {
        GetMessageCore guest = load(new MeClientMessageAPIServices().requestGetMessageInfo(AppConfig.APP_CODE, "0", "0", 50, true));
        assertEquals(1, guest.getData().getList().size());
        assertFalse(guest.getData().getList().get(0).isRead());
    }
}
