/*
 * Checks the backend's answers to the shop's own request calls without any screen. setUp runs
 * Shop.backend before every test. Each test then passes a request from ObServiceContext or
 * AlacarteClientService through Shop.load and reads the fields of the typed result. Lesson streams
 * go another way: lesson() builds its own RestTemplate and fetches a course chapter path. An error
 * status there surfaces as HttpClientErrorException.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static melnevex.libv3.jobs.Shop.load;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.ListBookRelateResult;
import melnevex.libv3.service.shop.MetaBookRequestResult;
import melnevex.libv3.service.shop.MetaMagazineIssueRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.pagedetail.model.ListUserAlsoBought;
import melnevex.libv3.servicev4.shop.pagedetail.model.UserAlsoBoughtInfo;
import melnevex.libv3.servicev4.shop.pagedetail.model.UserAlsoBoughtResult;

/**
 * The lists of the detail page and the lesson stream of a course, as the backend
 * answers the program's own requests.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {

    @Before
    public void setUp() {
        // Every test below calls the backend, so it must be in place before any request is loaded.
        Shop.backend();
    }

    @Test
    public void relatedItemsAreTheCategoryFamilyWithoutTheItem() throws Exception {
        // The related list is requested for bk-1002, the item whose title, Letters to June, must
        // be missing from the answer.
        ListBookRelateResult related = load(ObServiceContext.getInstance().requestDetailRelatedBook(0, 40, "bk-1002"));
        List<String> titles = new ArrayList<String>();
        for (WidgetInfo w : related.getResult()) {
            titles.add(w.getTitle());
        }
        // romance belongs to fiction: its thrillers and stories are related, business books aren't
        assertEquals("Counting the Rain", titles.get(0));
        // The item itself and the business title Small Shop, Big Numbers must both be absent,
        // while the thriller is present.
        assertTrue(titles.toString(), titles.contains("The Silent Harbor") && !titles.contains("Letters to June")
                && !titles.contains("Small Shop, Big Numbers"));
    }

    @Test
    public void alsoBoughtComesFromTheLibrariesOfTheItemsOwners() throws Exception {
        // Also-bought is asked for bk-1003, Counting the Rain. Its data is cast to
        // ListUserAlsoBought to reach the entries.
        UserAlsoBoughtResult owned = load(AlacarteClientService.INSTANCE.getShopApi().requestBookDetailUserAlsoBought("bk-1003", false));
        List<String> titles = new ArrayList<String>();
        for (UserAlsoBoughtInfo info : ((ListUserAlsoBought) owned.getData()).getUserAlsoBoughtInfos()) {
            titles.add(info.getTitle());
        }
        // The requested item must not appear among its own also-bought titles.
        assertTrue(titles.toString(), titles.contains("Home & Garden Monthly November 2026") && titles.contains("Ten Minute Habits")
                && !titles.contains("Counting the Rain"));
        // nobody owns this one yet
        UserAlsoBoughtResult unowned = load(AlacarteClientService.INSTANCE.getShopApi().requestBookDetailUserAlsoBought("bk-1004", false));
        // An item with no owners gives an empty list rather than a missing one; isEmpty would fail
        // on null.
        assertTrue(((ListUserAlsoBought) unowned.getData()).getUserAlsoBoughtInfos().isEmpty());
    }

    @Test
    public void theAuthorsTitlesAndAMagazinesIssuesLoadAsBundles() throws Exception {
        // The search is by author name. Each entry yields only a code, which is collected for the
        // second request.
        MetaBookRequestResult meta = load(ObServiceContext.getInstance().requestMetaBook("Mara Quill", 0, 40));
        List<String> codes = new ArrayList<String>();
        for (MetaMagazineIssueInfo info : meta.getResult()) {
            codes.add(info.getCode());
        }
        // books only (not the audiobook), newest first
        assertEquals("[bk-1005, bk-1001]", codes.toString());
        // The collected codes feed requestBookInfos, so both requests must agree on the two books.
        BookRequestResult books = load(ObServiceContext.getInstance().requestBookInfos(codes));
        assertEquals(2, books.getResult().size());
        // Index 1 of the answer is expected to be The Silent Harbor.
        assertEquals("The Silent Harbor", ((BookInfo) books.getResult().get(1)).getIssueName());

        // a magazine's back issues, newest first
        MetaMagazineIssueRequestResult issues = load(ObServiceContext.getInstance().requestMetaMagazineIssue("mg-home", 0, 20));
        // The newest issue comes first, and the magazine has two.
        assertEquals("mg-home-2612", issues.getResult().get(0).getCode());
        assertEquals(2, issues.getResult().size());
    }

    private static SkillLaneChapterStreamingUrlResult lesson(String path) {
        RestTemplate template = new RestTemplate();
        // Without the Jackson converter, the template couldn't map the JSON body into
        // SkillLaneChapterStreamingUrlResult.
        template.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        // The path is appended to the course base address, for example cs-5001-1/chapter/1.
        return template.getForObject("https://shop.example/app/ME_102/skilllane/course/" + path, SkillLaneChapterStreamingUrlResult.class);
    }

    @Test
    public void aLessonStreamsWhenItIsAPreviewOrTheCourseIsFree() {
        // Chapter 1 of cs-5001-1 is a preview, and chapter 2 of cs-5002 belongs to a free course;
        // both return an address.
        assertEquals("https://cdn.example/video/cs-5001/1/index.m3u8", lesson("cs-5001-1/chapter/1").getData().getFirstAvailableUrl());
        assertEquals("https://cdn.example/video/cs-5002/2/index.m3u8", lesson("cs-5002/chapter/2").getData().getFirstAvailableUrl());
        try {
            // A paid lesson fetched without a purchase must get an error status; fail is reached
            // only if the request succeeds.
            lesson("cs-5001-2/chapter/1");
            fail("a paid lesson streamed without a purchase");
        } catch (HttpClientErrorException e) {
            // RestTemplate raises a 4xx answer as HttpClientErrorException, and the code must be
            // 403.
            assertEquals(403, e.getStatusCode().value());
        }
    }
}
