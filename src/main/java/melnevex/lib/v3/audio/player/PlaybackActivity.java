/*
 * Builds the player screen in code and binds it to the shared AudioBookManager: buttons and list
 * items call the manager, and every change the manager reports comes back through updateViews,
 * which redraws the whole screen from the manager's state. The listener is added in onResume and
 * removed in onPause, so the screen updates only while it is in front and catches up when it
 * returns. The seek bar works in the manager's milliseconds, and a seeking flag keeps playback
 * updates from moving it while the user drags.
 */
package melnevex.lib.v3.audio.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.audio.AudioBookManager;
import melnevex.lib.v3.audio.AudioBookSession;
import melnevex.lib.v3.audio.model.ObAudioChapterData;

/**
 * The audiobook player screen: title, current chapter, position and length, play/pause, previous
 * and next chapter, speed, bookmarks and the chapter list.
 */
public class PlaybackActivity extends Activity {

    /**
     * Parallel to SPEED_LABELS: entry i of each describes the same button, so both arrays must
     * keep the same length and order.
     */
    private static final float[] SPEEDS = {0.75f, 1f, 1.25f, 1.5f, 2f};
    private static final String[] SPEED_LABELS = {"0.75x", "1x", "1.25x", "1.5x", "2x"};

    private final DurationFormatter formatter = new DurationFormatter();
    private TextView titleView;
    private TextView chapterView;
    private TextView positionView;
    private TextView durationView;
    private SeekBar seekBar;
    private Button playButton;
    private final List<PlaybackSpeedView> speedViews = new ArrayList<PlaybackSpeedView>();
    private ArrayAdapter<String> chapterAdapter;
    /**
     * True while the user drags the seek bar; updateViews then leaves the bar and the position
     * text alone.
     */
    private boolean seeking;

    private final AudioBookManager.PlaybackListener playbackListener = new AudioBookManager.PlaybackListener() {
        @Override
        public void onPlaybackChanged() {
            updateViews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = addText(root, 20);
        chapterView = addText(root, 16);

        seekBar = new SeekBar(this);
        root.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout times = new LinearLayout(this);
        positionView = addText(times, 14);
        // Zero width with weight 1 makes the position text take the spare room, which pushes the
        // duration text to the right edge.
        positionView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        durationView = addText(times, 14);
        root.addView(times, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout controls = new LinearLayout(this);
        controls.setGravity(Gravity.CENTER);
        addButton(controls, "\u23ee", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioBookManager.getInstance().previous();
            }
        });
        // Starts empty; updateViews puts in the play or pause symbol.
        playButton = addButton(controls, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioBookManager manager = AudioBookManager.getInstance();
                // Toggles from the manager's state at the moment of the click, not from the
                // button's text.
                if (manager.isPlaying()) {
                    manager.pause();
                } else {
                    manager.play();
                }
            }
        });
        addButton(controls, "\u23ed", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioBookManager.getInstance().next();
            }
        });
        root.addView(controls);

        LinearLayout speeds = new LinearLayout(this);
        speeds.setGravity(Gravity.CENTER);
        View.OnClickListener speedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each speed view carries its own value, so one listener serves all of them.
                AudioBookManager.getInstance().setSpeed(((PlaybackSpeedView) v).getSpeed());
            }
        };
        for (int i = 0; i < SPEEDS.length; i++) {
            PlaybackSpeedView speedView = new PlaybackSpeedView(this, SPEEDS[i], SPEED_LABELS[i]);
            speedView.setOnClickListener(speedListener);
            speeds.addView(speedView);
            speedViews.add(speedView);
        }
        root.addView(speeds);

        LinearLayout extras = new LinearLayout(this);
        extras.setGravity(Gravity.CENTER);
        addButton(extras, "+ Bookmark", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means no bookmark was added, and no message is shown.
                if (AudioBookManager.getInstance().addBookmark() != null) {
                    Toast.makeText(PlaybackActivity.this, "Bookmark added", Toast.LENGTH_SHORT).show();
                }
            }
        });
        addButton(extras, "Bookmarks", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlaybackActivity.this, BookmarkActivity.class));
            }
        });
        root.addView(extras);

        ListView chapterList = new ListView(this);
        chapterAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        chapterList.setAdapter(chapterAdapter);
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used as the chapter index, which holds because updateViews
                // fills the adapter in the order of manager.getChapters().
                AudioBookManager.getInstance().playChapter(position);
            }
        });
        // Zero height with weight 1 lets the chapter list fill the space left under the controls.
        root.addView(chapterList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only drags change the text here, showing the time the user is aiming at;
                    // progress set in code comes with its own text from updateViews.
                    positionView.setText(formatter.format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The flag is cleared before seeking so the update the seek causes can move the
                // bar again.
                seeking = false;
                AudioBookManager.getInstance().seekTo(seekBar.getProgress());
            }
        });
    }

    private TextView addText(LinearLayout parent, int size) {
        TextView view = new TextView(this);
        view.setTextSize(size);
        view.setPadding(16, 8, 16, 8);
        parent.addView(view);
        return view;
    }

    private Button addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
        return button;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing right after adding the listener shows changes made while the screen was not in
        // front.
        AudioBookManager.getInstance().addListener(playbackListener);
        updateViews();
    }

    @Override
    protected void onPause() {
        AudioBookManager.getInstance().removeListener(playbackListener);
        super.onPause();
    }

    private void updateViews() {
        AudioBookManager manager = AudioBookManager.getInstance();
        AudioBookSession session = manager.getSession();
        titleView.setText(session == null ? "" : session.getTitle());
        ObAudioChapterData chapter = manager.getCurrentChapter();
        chapterView.setText(chapter == null ? "" : chapter.getTitle());
        playButton.setText(manager.isPlaying() ? "\u23f8" : "\u25b6");
        for (PlaybackSpeedView speedView : speedViews) {
            // Exact float comparison: a view is selected only when the manager's speed equals its
            // value exactly, so a speed outside SPEEDS selects none.
            speedView.setSelected(speedView.getSpeed() == manager.getSpeed());
        }
        if (!seeking) {
            // Max and progress are the manager's duration and position cast to int milliseconds,
            // e.g. a position of 90,000 out of 300,000 puts the thumb at 30 percent and shows
            // 1:30.
            seekBar.setMax((int) manager.getDuration());
            seekBar.setProgress((int) manager.getPosition());
            positionView.setText(formatter.format(manager.getPosition()));
        }
        // The duration text is refreshed even while seeking, since a drag does not change it.
        durationView.setText(formatter.format(manager.getDuration()));
        List<String> titles = new ArrayList<String>();
        for (ObAudioChapterData data : manager.getChapters()) {
            titles.add(data.getTitle() != null && !data.getTitle().isEmpty() ? data.getTitle() : "Chapter " + data.getChapter());
        }
        // Chapter titles are rebuilt on every playback change, with "Chapter N" for a chapter that
        // has no title.
        chapterAdapter.clear();
        chapterAdapter.addAll(titles);
    }
}
