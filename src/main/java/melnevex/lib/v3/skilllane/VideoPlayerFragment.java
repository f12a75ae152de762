/*
 * Builds its view in code: a VideoView filling an AspectRatioFrameLayout, with the title at the
 * top left and a fullscreen text button at the bottom right. The title, URL, autoplay flag and
 * start position are kept in fields. Setters called before onCreateView are applied in
 * onViewCreated, and later calls go straight to the views. load is where the URL reaches the
 * VideoView: it seeks to the saved position and starts playback when autoPlay is set. onPause
 * records the position, so a later load resumes from it.
 */
package melnevex.lib.v3.skilllane;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer.AspectRatioFrameLayout;

/**
 * Plays one lesson video in a 16:9 frame with its title above and a fullscreen toggle. A URL set
 * before the view exists is loaded as soon as it does.
 */
public class VideoPlayerFragment extends Fragment {

    /**
     * Width over height given to the frame, about 1.78, so the frame's height follows its width.
     */
    private static final float ASPECT_RATIO = 16f / 9f;

    /**
     * The host's fullscreen handling: onAction toggles it, attach is told of each new player.
     */
    public interface FullscreenListener {
        void onAction();

        boolean isFullscreenMode();

        void attach(VideoPlayerFragment playerFragment);
    }

    private VideoView videoView;
    private TextView titleView;
    private TextView fullscreenButton;
    /**
     * Optional; when null, the button does nothing and shows the non-fullscreen arrow.
     */
    private FullscreenListener fullscreenListener;
    private String title;
    private String videoUrl;
    /**
     * autoPlay decides whether load starts playback; startPosition is the millisecond position
     * load seeks to when it is above zero.
     */
    private boolean autoPlay;
    private int startPosition;

    public static VideoPlayerFragment newInstance() {
        return new VideoPlayerFragment();
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AspectRatioFrameLayout frame = new AspectRatioFrameLayout(getActivity());
        frame.setAspectRatio(ASPECT_RATIO);
        videoView = new VideoView(getActivity());
        // The MediaController gives the standard play, pause and seek controls when the video is
        // touched.
        videoView.setMediaController(new MediaController(getActivity()));
        frame.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleView = new TextView(getActivity());
        titleView.setPadding(16, 8, 16, 8);
        frame.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        fullscreenButton = new TextView(getActivity());
        fullscreenButton.setPadding(16, 8, 16, 8);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreenListener != null) {
                    fullscreenListener.onAction();
                    // The label is read back from the listener after it toggles, so it shows the
                    // mode the host actually ended in: one arrow in fullscreen, the other outside
                    // it.
                    fullscreenButton.setText(fullscreenListener.isFullscreenMode() ? "\u2199" : "\u2197");
                }
            }
        });
        frame.addView(fullscreenButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(title);
        fullscreenButton.setText(fullscreenListener != null && fullscreenListener.isFullscreenMode() ? "\u2199" : "\u2197");
        if (fullscreenListener != null) {
            // attach runs each time a view is created, so the host hears of every recreated
            // player.
            fullscreenListener.attach(this);
        }
        // A URL set before the view existed is loaded here; later URLs load directly in
        // setVideoUrl.
        if (videoUrl != null) {
            load();
        }
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            // Saving the position lets load seek back to it when the view is recreated and the URL
            // loaded again.
            startPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setVideoUrl(String url, boolean autoPlay) {
        this.videoUrl = url;
        this.autoPlay = autoPlay;
        // A new URL starts from the beginning and drops any saved position.
        this.startPosition = 0;
        if (videoView != null) {
            load();
        }
    }

    public void play(String url, boolean autoPlay) {
        setVideoUrl(url, autoPlay);
    }

    public void play() {
        // Setting autoPlay also makes the later load in onViewCreated start on its own when no
        // view exists yet.
        autoPlay = true;
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * Loads the current URL again from where it was.
     */
    public void refreshVideo() {
        if (videoView != null && videoUrl != null) {
            // Example: at 42000 ms the same URL is set again, and load seeks back to 42000.
            startPosition = videoView.getCurrentPosition();
            load();
        }
    }

    private void load() {
        videoView.setVideoURI(Uri.parse(videoUrl));
        // Zero means the beginning, so no seek is needed.
        if (startPosition > 0) {
            videoView.seekTo(startPosition);
        }
        if (autoPlay) {
            videoView.start();
        }
    }

    public void seekTo(int position) {
        // Kept for the load in onViewCreated when no view exists yet; setVideoUrl resets it to
        // zero.
        startPosition = position;
        if (videoView != null) {
            videoView.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        // Without a view, the saved position is returned in place of the live one.
        return videoView != null ? videoView.getCurrentPosition() : startPosition;
    }

    public void release() {
        if (videoView != null) {
            // stopPlayback stops and releases the media player; the URL and other fields are kept.
            videoView.stopPlayback();
        }
    }
}
