/*
 * Keeps the whole text in fullText and rebuilds what is shown from it each time text is set from
 * outside or the view is tapped. showText first lays out the whole text. If the view is collapsed
 * and the text runs past four lines, it swaps in a cut prefix, the ellipsis and the coloured
 * label, and caps the view at four lines.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text shortened to a few lines that ends with a toggle label ("... + See more") when it is
 * longer. A tap shows the whole text, another tap shortens it again.
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 4;
    private static final String ELLIPSIS = "\u2026 ";

    private CharSequence fullText;
    private String toggleText = "+ See more";
    private int toggleColor = Color.BLUE;
    private boolean expanded;
    /**
     * True only while showText calls setText itself, so those calls neither overwrite fullText nor
     * queue another pass.
     */
    private boolean shortening;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                showText();
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!shortening) {
            fullText = text == null ? "" : text;
            expanded = false;
        }
        super.setText(text, type);
        // toggleText is still null while the TextView constructor runs, because field initializers
        // come after it, so no pass is queued then. Posting moves showText to a later turn of the
        // UI thread, after the new text has had a chance to be laid out.
        if (!shortening && toggleText != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    showText();
                }
            });
        }
    }

    public void setToggleText(String text) {
        toggleText = text;
    }

    public void setExpandLabel(String text) {
        setToggleText(text);
    }

    public void setToggleColor(int color) {
        toggleColor = color;
    }

    public void setExpandLabelColor(int color) {
        setToggleColor(color);
    }

    /**
     * Shows the whole text, or as much as fits the short form followed by the toggle label.
     */
    private void showText() {
        shortening = true;
        setMaxLines(Integer.MAX_VALUE);
        setText(fullText);
        shortening = false;
        Layout layout = getLayout();
        if (expanded || layout == null || layout.getLineCount() <= COLLAPSED_LINES) {
            return;
        }
        // Steps back from the end of the fourth line by the label and ellipsis lengths so both fit
        // on it. A line end of 200 with the 10-character default label and the 2-character
        // ellipsis gives 188; a very long label clamps to 0.
        int end = Math.max(0, layout.getLineEnd(COLLAPSED_LINES - 1) - toggleText.length() - ELLIPSIS.length());
        SpannableStringBuilder text = new SpannableStringBuilder(fullText.subSequence(0, end));
        text.append(ELLIPSIS);
        int start = text.length();
        text.append(toggleText);
        text.setSpan(new ForegroundColorSpan(toggleColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        shortening = true;
        setText(text);
        setMaxLines(COLLAPSED_LINES);
        shortening = false;
    }
}
