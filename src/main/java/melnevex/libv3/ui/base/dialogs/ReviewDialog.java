/*
 * Dialog that collects a review title, review text and star rating and hands them to an
 * AudioDetailCallback on submit. The constructor inflates the layout and wires the close and
 * submit buttons. It also adds a watcher that shows how many of 1000 characters remain in the
 * review text. onStart and onStop keep the shared static title reference pointing at the dialog
 * now showing.
 */
package melnevex.libv3.ui.base.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import melnevex.libv3.AudioDetailCallback;
import melnevex.libv3.R;

public class ReviewDialog extends Dialog {


    /**
     * Static, so it holds the title view of the dialog built or shown most recently, and is
     * cleared when that dialog stops. The static setTitle writes only to that one.
     */
    private static TextView titleView;
    private EditText titleField;
    private EditText reviewField;
    private RatingBar ratingBar;
    private String title;
    private String reviewText;
    private int rating;
    private AudioDetailCallback listener;
    private TextView charCounter;
    private ImageView closeButton;

    public ReviewDialog(Context context, String title) {
        super(context);

        // The window title bar is removed before setContentView, since window features must be
        // requested before content is set; the layout's tv_title shows the title instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_review);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);
        titleField = (EditText) findViewById(R.id.et_title);
        reviewField = (EditText) findViewById(R.id.et_review);
        ratingBar = (RatingBar) findViewById(R.id.rate_bar);
        charCounter = (TextView) findViewById(R.id.tv_char_count);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        setupSubmitButton();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        reviewField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the characters left out of 1000, for example 988 after 12 characters are
                // typed; clearing the field after a submit sets it back to 1000.
                charCounter.setText(String.valueOf(1000 - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Must be set before a valid submit, which calls submitReview on it.
     */
    public void setListener(AudioDetailCallback listener) {
        this.listener = listener;
    }

    public static void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Points the shared reference at this dialog when it starts, so the static setTitle
        // reaches the dialog now showing.
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void onStop() {
        // Clears the reference only if it still points at this dialog's view, so stopping an older
        // dialog leaves a newer one reachable.
        if (titleView == findViewById(R.id.tv_title)) {
            titleView = null;
        }
        super.onStop();
    }

    private void setupSubmitButton() {
        ((Button) findViewById(R.id.btn_submit_review)).setOnClickListener(submitClickListener);

    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_submit_review) {

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                // The keyboard is hidden before validation, so it closes whether or not the review
                // is accepted.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                title = titleField.getText().toString();
                reviewText = reviewField.getText().toString();
                // Title and text must both be non-empty; otherwise a toast asks for a review and
                // the dialog stays open.
                if (title.length() == 0 || reviewText.length() == 0) {
                    Toast.makeText(getContext(), "Please insert review", Toast.LENGTH_SHORT).show();
                } else {
                    // The rating is truncated to whole stars, so 3.5 becomes 3.
                    rating = (int) ratingBar.getRating();
                    listener.submitReview(title, reviewText, rating);
                    //Reset
                    reviewField.setText("");
                    titleField.setText("");
                    title = null;
                    reviewText = null;
                    dismiss();

                }
            }
        }

        private void showSubmitToast() {
            Toast.makeText(getContext(), "Summit", Toast.LENGTH_SHORT).show();
        }
    };
}
