package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import backend.BackendServer;
import com.arasthel.asyncjob.AsyncJob;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.R;
import melnevex.libv3.service.play.billing.BuyActivity;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.item.purchase.PurchaseItem;
import melnevex.libv3.ui.item.source.BookItem;
import melnevex.libv3.servicev4.purchase.PurchaseOptionsServiceManager;
import melnevex.libv3.ui.purchase.PurchaseFlow;
import melnevex.libv3.ui.purchase.PurchaseOptionsDialog;
import melnevex.libv3.ui.purchase.PurchaseOptionsLauncher;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * The buying jobs from the program's start: purchase options, a free and a sandbox item landing in
 * the library on the backend, a voucher, and Google Play refusing as unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyingJobsTest {

    private FragmentTabs tabs;

    private void start(String androidId, String email, String password) {
        BackendServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        JacksonSpringAndroidSpiceService service = Robolectric.setupService(JacksonSpringAndroidSpiceService.class);
        IBinder binder = service.onBind(new Intent(app, JacksonSpringAndroidSpiceService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JacksonSpringAndroidSpiceService.class), binder);
        tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        settle(1000);
        try {
            signIn(email, password);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue(ServiceLocator.getInstance().getSession().isLoggedIn());
    }

    /** Signs in at the backend and starts the session as the sign-in dialog does. */
    private static void signIn(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://accounts.example/auth/signin").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(("{\"email\": \"" + email + "\", \"password\": \"" + password + "\"}").getBytes("UTF-8"));
        out.close();
        JsonNode data = new ObjectMapper().readTree(c.getInputStream()).get("data");
        ApiClient client = new ObjectMapper().readValue(data, ApiClient.class);
        ServiceLocator.getInstance().startSession(new UserSession(email), client, false, false);
        ApiFactory.getInstance().updateUser(email, client.getUserId(), false);
        ApiFactory.getInstance().getPreferences().saveToken(client.getAccessToken());
    }

    private static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shop's book as the detail page has it. */
    private static BookItem book(String code) throws Exception {
        SpringAndroidSpiceRequest<BookRequestResult> request = ObServiceContext.getInstance().requestBookInfos(code);
        RestTemplate template = new RestTemplate();
        template.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        request.setRestTemplate(template);
        return new BookItem(request.loadDataFromNetwork().getResult().get(0), ContentType.BOOK);
    }

    /** Taps buy: the launcher fetches the options and buys at once or shows the options dialog. */
    private PurchaseOptionsDialog buy(BookItem item) {
        new PurchaseOptionsLauncher(item, tabs, AppConfigHolder.getInstance().getServices().getSpiceManager()) {
            @Override
            public void onPurchased() {
            }
        }.showPurchaseOptions(tabs.getSupportFragmentManager());
        settle(3000);
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof PurchaseOptionsDialog) {
                return (PurchaseOptionsDialog) f;
            }
        }
        return null;
    }

    /** The purchase items the options request builds for the item. */
    private List<PurchaseItem> options(BookItem item) {
        final List<PurchaseItem> found = new ArrayList<PurchaseItem>();
        new PurchaseOptionsServiceManager.Builder(tabs, AppConfigHolder.getInstance().getServices().getSpiceManager(), item).build()
                .requestPurchaseOptions(new AsyncJob.AsyncResultAction<List<PurchaseItem>>() {
                    @Override
                    public void onResult(List<PurchaseItem> items) {
                        found.addAll(items);
                    }
                });
        settle(3000);
        return found;
    }

    /** The user's library on the backend. */
    private static String library() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.getUserApiUrl() + "user/"
                + ServiceLocator.getInstance().getSession().getUser().getUserId() + "/app/melnevex/library/all").openConnection();
        c.setRequestProperty("Authorization", "Token token=\"" + ServiceLocator.getInstance().getSession().getUser().getAccessToken() + "\"");
        InputStream in = c.getInputStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private PurchaseFlow flow(BookItem item) {
        return new PurchaseFlow(tabs, AppConfigHolder.getInstance().getServices().getSpiceManager(), ContentType.BOOK.getIntValue(), item) {
            @Override
            public void onAlreadyPurchased() {
            }

            @Override
            public void onPurchaseFinished() {
            }

            @Override
            public void onPurchaseFailed() {
            }
        };
    }

    @Test
    public void purchaseOptionsOfAPaidBookAreTheBackendsChannels() throws Exception {
        start("robo-phone", "reader@mail.example", "secret1");
        List<PurchaseItem> items = options(book("bk-1001"));

        List<String> found = new ArrayList<String>();
        for (PurchaseItem item : items) {
            found.add(item.getPriceItemType() + " " + item.getPurchaseCode() + " " + item.getPurchaseMethod());
        }
        // no sandbox item for a plain reader; one web channel with its banks, and Google Play
        assertEquals("[other pc.bk-1001 WEB_TH, inapp gp.bk-1001 Google Play]", found.toString());
        assertEquals(2, items.get(0).getLocalPaymentInfos().size());
    }

    @Test
    public void aFreeBookLandsInTheLibrary() throws Exception {
        start("robo-phone", "reader@mail.example", "secret1");
        assertFalse(library().contains("bk-1006"));

        assertEquals(null, buy(book("bk-1006")));

        assertTrue(library().contains("bk-1006"));
    }

    @Test
    public void aTesterGetsAPaidBookThroughTheSandboxItem() throws Exception {
        start("tab-1", "full@mail.example", "secret2");
        BookItem book = book("bk-1002");
        PurchaseItem sandbox = null;
        for (PurchaseItem item : options(book)) {
            if (item.getClass().getSimpleName().equals("SandboxPurchaseItem")) {
                sandbox = item;
            }
        }
        assertNotNull(sandbox);

        flow(book).purchase(sandbox);
        settle(3000);

        assertTrue(library().contains("bk-1002"));
    }

    @Test
    public void googlePlayIsRefusedAsUnpaid() throws Exception {
        start("robo-phone", "reader@mail.example", "secret1");
        BookItem book = book("bk-1001");
        PurchaseItem google = null;
        for (PurchaseItem item : options(book)) {
            if (item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP) {
                google = item;
            }
        }

        flow(book).purchase(google);
        settle(2000);
        Intent started = shadowOf(tabs).getNextStartedActivity();
        while (started != null && !BuyActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(tabs).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("gp.bk-1001", started.getStringExtra(""));
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, started).setup().get();
        settle(1500);

        assertTrue(buy.isFinishing());
        assertFalse(library().contains("bk-1001"));
    }

    @Test
    public void aVoucherLinkGrantsItsItemAndAUsedOneGetsItsMessage() throws Exception {
        start("robo-phone", "reader@mail.example", "secret1");
        assertFalse(library().contains("bk-1004"));

        new ShopLinkHandler(tabs, AppConfigHolder.getInstance().getServices().getSpiceManager()).handleLink("melnevex://u/r/GIFT-BK1004", "");
        settle(2000);
        assertTrue(library().contains("bk-1004"));

        new ShopLinkHandler(tabs, AppConfigHolder.getInstance().getServices().getSpiceManager()).handleLink("melnevex://u/r/GIFT-BK1004", "");
        settle(2000);
        List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("You have already used this code"));
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
