/*
 * One choice in a playback speed list. It inflates view_playback_speed into itself, shows the
 * given label and keeps the speed value for getSpeed. Selecting the view shows its check icon.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.lib.R;

public class PlaybackSpeedView extends LinearLayout {

	private Context context;
	/**
	 * Every constructor sets this; the label-less constructor passes 1f and "1x".
	 */
	private float speed = 0;
	private String speedLabel = "";

	public PlaybackSpeedView(Context context, float speed, String speedLabel) {
		super(context);
		this.context = context;
		this.speed = speed;
		this.speedLabel = speedLabel;
		inflateLayout();
	}

	public PlaybackSpeedView(Context context) {
		this(context, 1f, "1x");
	}

	private TextView textView;
	private ImageView imageView;

	private void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this LinearLayout makes the inflated children its own, so findViewById
		// below finds them.
		inflater.inflate(R.layout.view_playback_speed,
				this,
				true);
		textView = (TextView) findViewById(R.id.playback_speed_label);
		imageView = (ImageView) findViewById(R.id.playback_speed_check);
		textView.setText(speedLabel);
	}

	public float getSpeed() {
		return speed;
	}

	/**
	 * Marks the speed now playing.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// INVISIBLE rather than GONE keeps the icon's space, so the layout does not change when
		// selection changes.
		imageView.setVisibility(selected ? VISIBLE : INVISIBLE);
	}
}
