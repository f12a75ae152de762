/*
 * Builds, in code, a horizontal row of a cover, a column of name, author and price, and a sample
 * button. bind stores the audiobook and fills all views, the cover loading through Glide. The
 * sample button's click passes the bound audiobook to the listener's onSelected, and its glyph
 * reflects whether the sample was active when last bound.
 */
package melnevex.libv3.ui.content.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.octo.android.robospice.SpiceManager;

import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.libv3.ui.action.listener.ContentActionListener;

/**
 * A search result row of an audiobook: cover, name, author and price, and a sample button that
 * starts or stops the audiobook's sample through the listener's onSelected. A tap on the row
 * itself is handled by the adapter.
 */
public class ItemView extends LinearLayout {

    private ContentActionListener listener;
    private ImageView cover;
    private TextView nameText;
    private TextView authorText;
    private TextView priceText;
    private TextView sampleButton;
    private AudioBookInfo item;

    public ItemView(Context context, ContentActionListener listener, SpiceManager spiceManager) {
        super(context);
        this.listener = listener;
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        // A 64 dp cover and an eighth of that as padding: on a density of 2.0 that is 128 px and
        // 16 px.
        int padding = size / 8;
        setPadding(padding, padding, padding, padding);
        cover = new ImageView(context);
        addView(cover, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        nameText = new TextView(context);
        texts.addView(nameText);
        authorText = new TextView(context);
        texts.addView(authorText);
        priceText = new TextView(context);
        texts.addView(priceText);
        // Zero width with weight 1 gives the text column the space between cover and sample
        // button.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sampleButton = new TextView(context);
        sampleButton.setPadding(padding, padding, padding, padding);
        sampleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first bind item is null and the tap does nothing; a null listener is
                // also tolerated.
                if (ItemView.this.listener != null && item != null) {
                    // Passes whichever audiobook the row was last bound to, so a reused row acts
                    // on its current item.
                    ItemView.this.listener.onSelected(item);
                }
            }
        });
        addView(sampleButton);
    }

    public void bind(AudioBookInfo item) {
        this.item = item;
        nameText.setText(item.getName());
        authorText.setText(item.getAuthorName());
        priceText.setText(item.getPriceDisplay());
        // One glyph when the sample is active, another otherwise; it changes only when the row is
        // bound again.
        sampleButton.setText(item.isActiveSample() ? "\u25a0" : "\u25b6");
        // Cleared first so a reused row doesn't show the previous cover while Glide loads.
        cover.setImageDrawable(null);
        Glide.with(getContext()).load(item.getCoverUrl()).into(cover);
    }
}
