package melnevex.libv3.ui.audiodetail;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import melnevex.lib.ookbeeme.service.audiobook.BookDetail;
import melnevex.lib.ookbeeme.service.audiobook.BookDetailResponse;

/**
 * Shows an audiobook found through a link: cover, title, author, narrator, price and description,
 * under the tag of where the link came from.
 */
public class ResultDialog extends DialogFragment {

    private String sourceTag;
    private BookDetailResponse book;

    public ResultDialog() {
    }

    public ResultDialog(String sourceTag, boolean cancelable, BookDetailResponse book) {
        this.sourceTag = sourceTag;
        this.book = book;
        setCancelable(cancelable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setTitle(sourceTag);
        }
        ScrollView scrollView = new ScrollView(getActivity());
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);
        if (book == null || book.getData() == null) {
            return scrollView;
        }
        BookDetail detail = book.getData();
        ImageView cover = new ImageView(getActivity());
        content.addView(cover, new LinearLayout.LayoutParams(padding * 8, padding * 8));
        Glide.with(this).load(detail.getCoverUrl()).into(cover);
        addText(content, detail.getTitle());
        addText(content, detail.getAuthor());
        addText(content, detail.getNarrator());
        addText(content, detail.getPriceDisplay());
        addText(content, detail.getDescription());
        return scrollView;
    }

    private void addText(LinearLayout content, String text) {
        if (text != null && !text.isEmpty()) {
            TextView view = new TextView(getActivity());
            view.setText(text);
            content.addView(view);
        }
    }
}
