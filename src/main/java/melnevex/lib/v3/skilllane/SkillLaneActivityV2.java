/*
 * Builds its layout in code, with a video frame on top and an outline list filling the rest. The
 * intent supplies the title, the current lesson id, the outline and the stream URL. Outline rows
 * mark the current lesson, and tapping another lesson asks LibraryManager to play it; this screen
 * closes only when that succeeds. One fullscreen flag is flipped by the player's button and
 * cleared by back, and it hides or shows the outline. The SpiceManager used for the lesson request
 * runs between onStart and onStop.
 */
package melnevex.lib.v3.skilllane;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.skilllane.model.ChapterItem;
import melnevex.libv3.utilities.LibraryManager;

/**
 * Course player: the lesson video on top, the course outline below. Picking another lesson asks
 * for its stream and opens it in a new player screen.
 */
public class SkillLaneActivityV2 extends FragmentActivity {

    /**
     * Keys of the intent extras read in onCreate; a missing URL leaves the player empty, and a
     * missing outline gives an empty list.
     */
    private static final String URL_VIDEO_DATA_KEY = "URL_VIDEO_DATA_KEY";
    private static final String COURSE_OUTLINE_DATA_KEY = "COURSE_OUTLINE_DATA_KEY";
    private static final String TITLE_VIDEO_DATA_KEY = "TITLE_VIDEO_DATA_KEY";
    private static final String ID_VIDEO_DATA_KEY = "ID_VIDEO_DATA_KEY";

    /**
     * Carries the lesson request made when another lesson is tapped; it is started in onStart and
     * told to stop in onStop.
     */
    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * True while the video is in fullscreen; the player's listener and onBackPressed both keep the
     * outline's visibility in step with it.
     */
    private boolean fullscreen;
    private ListView outlineList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final FrameLayout videoContainer = new FrameLayout(this);
        // The container needs an id so the fragment transaction at the end of onCreate can put the
        // player into it.
        videoContainer.setId(android.R.id.widget_frame);
        root.addView(videoContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        outlineList = new ListView(this);
        // Height 0 with weight 1 lets the list take whatever height the video frame leaves.
        root.addView(outlineList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        final String title = getIntent().getStringExtra(TITLE_VIDEO_DATA_KEY);
        final String currentId = getIntent().getStringExtra(ID_VIDEO_DATA_KEY);
        // The cast is unchecked; without the extra, the outline and the list are empty.
        final List<ChapterItem> outline = getIntent().hasExtra(COURSE_OUTLINE_DATA_KEY)
                ? (List<ChapterItem>) getIntent().getSerializableExtra(COURSE_OUTLINE_DATA_KEY) : new ArrayList<ChapterItem>();
        List<String> lessons = new ArrayList<String>();
        for (ChapterItem chapter : outline) {
            // Example: if currentId is "3", the chapter whose lesson number is "3" shows a play
            // mark before its title; a chapter with no lesson number is never marked.
            lessons.add((chapter.getLessonNumber() != null && chapter.getLessonNumber().equals(currentId) ? "\u25b6 " : "") + chapter.getTitle());
        }
        outlineList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lessons));
        outlineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChapterItem chapter = outline.get(position);
                // Tapping a row with no lesson number, or the lesson already playing, does
                // nothing.
                if (chapter.getLessonNumber() == null || chapter.getLessonNumber().equals(currentId)) {
                    return;
                }
                // The lesson number is parsed as an int, so a lesson number that is not numeric
                // throws NumberFormatException here.
                LibraryManager.getLibraryManager().playSkillLaneCourse(chapter.getCourseId(), title, Integer.parseInt(chapter.getLessonNumber()),
                        SkillLaneActivityV2.this, spiceManager, new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
                            @Override
                            public void onResult(Boolean opened) {
                                // This screen closes only when the new lesson opened, so a failed
                                // request leaves the current lesson in place.
                                if (opened) {
                                    finish();
                                }
                            }
                        });
            }
        });

        VideoPlayerFragment player = VideoPlayerFragment.newInstance();
        player.setTitle(title);
        player.setFullscreenListener(new VideoPlayerFragment.FullscreenListener() {
            @Override
            public void onAction() {
                fullscreen = !fullscreen;
                // Hiding the list is all fullscreen does here; the video frame itself keeps its
                // layout.
                outlineList.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
            }

            @Override
            public boolean isFullscreenMode() {
                return fullscreen;
            }

            @Override
            public void attach(VideoPlayerFragment playerFragment) {
            }
        });
        String url = getIntent().getStringExtra(URL_VIDEO_DATA_KEY);
        // With no URL the player shows only its title and controls.
        if (url != null) {
            player.setVideoUrl(url, true);
        }
        // replace removes any fragment already in the container before it adds this player.
        getSupportFragmentManager().beginTransaction().replace(videoContainer.getId(), player).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        // Stopping before super.onStop mirrors starting after super.onStart, so requests can run
        // only while the activity is started.
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // back leaves fullscreen before it closes the screen
        if (fullscreen) {
            fullscreen = false;
            outlineList.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
