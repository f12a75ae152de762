/*
 * Drives the courses shop through Robolectric activities. Each test starts the tab host with
 * Shop.start, signs in where ownership matters, opens the courses tab and taps a course by its
 * title. It then builds the activity that the tap asked for from the intent recorded on the
 * launching activity's shadow. tapLesson clicks a lesson row found by its label.
 * assertLessonStarts follows a lesson's dialog to the player activity and checks the stream
 * address for a lesson number. Shop.settle and main-looper idling move the clock between steps so
 * later checks see the results of earlier taps.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import melnevex.lib.v3.skilllane.SkillLaneActivityV2;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;
import melnevex.libv3.ui.feature.courses.CoursesOnlineFeaturedFragment;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;
import melnevex.libv3.ui.skilllane2.SkillLaneLinkFragment;

/**
 * A course tapped in the courses shop opens its detail page with its lessons from the
 * backend; a preview lesson plays the streaming address the backend gives for it. For courses:
 * the list behind a widget's "More" opens a course.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CourseJobsTest {

    /**
     * This test runs for a signed-in reader who doesn't own the course, so one lesson is a preview
     * and another is paid.
     */
    @Test
    public void courseDetailShowsItsLessonsAndPlaysAPreview() {
        FragmentTabs tabs = Shop.start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        Shop.openTab(tabs, R.string.tab_skilllane);
        Shop.settle(1500);
        Shop.tapText(Shop.fragment(tabs, CoursesOnlineFeaturedFragment.class).getView(), "Java in Seven Days");
        // The tap only records the intent, and getNextStartedActivity takes it from the tab host's
        // shadow. The test then builds the detail activity itself from that intent.
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SkillLaneDetailActivity.class.getName(), started.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so its views exist before
        // the page texts are read.
        SkillLaneDetailActivity course = Robolectric.buildActivity(SkillLaneDetailActivity.class, started).setup().get();
        Shop.settle(2500);
        View page = course.getWindow().getDecorView();
        // frames are drawn as the clock moves on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> shown = Shop.texts(page, new ArrayList<String>());
        // The text list is used as the failure message, so a failing check prints everything the
        // page shows.
        assertTrue(shown.toString(), shown.contains("Java in Seven Days") && shown.contains("Types and classes"));
        // the purchase button carries the course's price
        assertTrue(shown.toString(), shown.toString().contains("990"));

        // a paid lesson of a course the reader doesn't own asks for the payment
        tapLesson(page, "Collections");
        Shop.settle(500);
        // The prompt is taken as the newest dialog because the lesson tap was the last action
        // before it.
        Dialog pay = ShadowDialog.getLatestDialog();
        shown = Shop.texts(pay.getWindow().getDecorView(), new ArrayList<String>());
        // The prompt is recognised by its exact label text.
        assertTrue(shown.toString(), shown.contains("\u0e0a\u0e33\u0e23\u0e30\u0e40\u0e07\u0e34\u0e19\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e23\u0e34\u0e48\u0e21\u0e1a\u0e17\u0e40\u0e23\u0e35\u0e22\u0e19"));
        pay.dismiss();

        // This is lesson 1 of the course, a preview, so it plays without a purchase.
        tapLesson(page, "Types and classes");
        Shop.settle(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        VideoView video = Shop.find(page, VideoView.class);
        // The shadow gives back the address set on the VideoView, which is lesson 1's stream of
        // course cs-5001.
        assertEquals("https://cdn.example/video/cs-5001/1/index.m3u8", shadowOf(video).getVideoURIString());
    }

    /** For an owner: the course starts on its first lesson from the shelf and from its page's
     *  start button, and a paid lesson of it starts its video. */
    @Test
    public void theOwnerOfACourseStartsItAndPlaysAPaidLesson() {
        FragmentTabs tabs = Shop.start();
        // The owner's shelf is synced first, so the course cell opens a lesson for a course the
        // reader already holds.
        LibraryShelfFragment shelf = LibraryShelfJobsTest.openSyncedShelf(tabs, "course@mail.example", "secret7");
        LibraryShelfJobsTest.cell(shelf, "Java in Seven Days").performClick();
        // The shelf launches from the tab host, so the player intent is looked for on the tabs
        // shadow.
        assertLessonStarts(tabs, 1);
        Shop.openTab(tabs, R.string.tab_skilllane);
        Shop.settle(1500);
        Shop.tapText(Shop.fragment(tabs, CoursesOnlineFeaturedFragment.class).getView(), "Java in Seven Days");
        // The started intent goes straight to buildActivity, as in the first test.
        SkillLaneDetailActivity course = Robolectric.buildActivity(SkillLaneDetailActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        Shop.settle(2500);
        View page = course.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The start button is found by its label text among the page's texts.
        Shop.tapText(page, "\u0e40\u0e23\u0e34\u0e48\u0e21\u0e40\u0e23\u0e35\u0e22\u0e19");
        assertLessonStarts(course, 1);

        tapLesson(page, "Collections");
        Shop.settle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Collections is expected to start the stream for lesson 2.
        assertLessonStarts(course, 2);
    }

    /** Streams over mobile data (not on Wi-Fi) and checks the lesson the player starts on. */
    private static void assertLessonStarts(android.app.Activity host, int lessonNumber) {
        Shop.settle(500);
        Shop.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Download");
        Shop.settle(2500);
        // The intent is read from the activity that launched the player: the tab host for the
        // shelf, the course page for its buttons.
        Intent lesson = shadowOf(host).getNextStartedActivity();
        assertEquals(SkillLaneActivityV2.class.getName(), lesson.getComponent().getClassName());
        SkillLaneActivityV2 player = Robolectric.buildActivity(SkillLaneActivityV2.class, lesson).setup().get();
        Shop.settle(1000);
        VideoView video = Shop.find(player.getWindow().getDecorView(), VideoView.class);
        assertEquals("https://cdn.example/video/cs-5001/" + lessonNumber + "/index.m3u8", shadowOf(video).getVideoURIString());
    }

    /**
     * Needs no sign-in; the list and a course link can be reached as a guest.
     */
    @Test
    public void theCourseListBehindMoreOpensACourse() {
        FragmentTabs tabs = Shop.start();
        Shop.openTab(tabs, R.string.tab_skilllane);
        Shop.settle(1500);
        Shop.tapText(Shop.fragment(tabs, CoursesOnlineFeaturedFragment.class).getView(), "More");
        Shop.settle(2500);
        SkillLaneLinkFragment list = Shop.fragment(tabs, SkillLaneLinkFragment.class);
        // The list fragment shows as a dialog, so its texts are read from the dialog's window.
        List<String> shown = Shop.texts(list.getDialog().getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("Java in Seven Days") && shown.contains("Spreadsheets for Shops"));
        // a sort button puts away the loading dialog it opens
        list.getView().findViewById(R.id.btn_sort_rank).performClick();
        Shop.settle(500);
        // The newest dialog must be the LoadingDialog that the sort opened, already hidden once
        // the settle has passed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
        Shop.tapText(list.getDialog().getWindow().getDecorView(), "Java in Seven Days");
        Intent started = shadowOf(tabs).getNextStartedActivity();
        // The course row starts an activity whose LINK_URL_KEY extra holds the course address
        // ending in its code cs-5001.
        assertEquals("https://shop.example/app/ME_102/skilllane/course/cs-5001", started.getStringExtra("LINK_URL_KEY"));
    }

    /** Taps the lesson row (the row's own click target) that shows the title. */
    private static void tapLesson(View page, String title) {
        for (TextView label : Shop.findAll(page, TextView.class, new ArrayList<TextView>())) {
            // contentEquals compares the characters of any CharSequence, so a styled label still
            // matches plain text.
            if (title.contentEquals(label.getText())) {
                // The search is limited to the label's parent, so only the row holding that title
                // is clicked.
                for (View target : Shop.findAll((View) label.getParent(), View.class, new ArrayList<View>())) {
                    if (target.hasOnClickListeners()) {
                        target.performClick();
                        // Returning after the first click makes one tap per call; a matching label
                        // without a clickable neighbour lets the scan go on to later labels.
                        return;
                    }
                }
            }
        }
        // Reached only when no matching label had a clickable view beside it. The title is named
        // in the error.
        throw new AssertionError("no lesson " + title);
    }
}
