/*
 * Dialog that hosts an AudioBookDetailFragment for one book detail response, titled with the
 * source tag. onCreateView builds an empty frame with a fixed id, and onViewCreated adds the
 * detail fragment into that frame as a child.
 */
package melnevex.libv3.ui.audiodetail;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import melnevex.lib.ookbeeme.service.audiobook.BookDetailResponse;

/**
 * Shows an audiobook found through a link in its detail page (AudioBookDetailFragment), under
 * the tag of where the link came from.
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
        FrameLayout content = new FrameLayout(getActivity());
        // The fixed id lets onViewCreated find this frame and add the detail into it.
        content.setId(android.R.id.widget_frame);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns early when there is no book or no data, and when the frame already holds a
        // fragment, such as one restored by the child fragment manager, so a second copy is not
        // added.
        if (book == null || book.getData() == null || getChildFragmentManager().findFragmentById(view.getId()) != null) {
            return;
        }
        AudioBookDetailFragment detail = new AudioBookDetailFragment();
        detail.setAudioData(book);
        getChildFragmentManager().beginTransaction().add(view.getId(), detail).commit();
    }
}
