/*
 * Builds an AlertDialog item list whose labels and action codes are filled in step, so a tapped
 * position maps back to its action through the actions list. The book, magazine result and content
 * type come only from the constructor and are not saved in the arguments, which is why a restored
 * instance closes itself. The listener is set separately and is read only when a row is tapped.
 */
package melnevex.libv3.ui.base.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.AudioDetailCallback;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.MagazineRequestResult;

/**
 * The "more" menu of a detail page: write a review, add to the wish list, share, and for magazines
 * and newspapers the back issues. The choice goes to the listener.
 */
public class ItemActionDialog extends DialogFragment {

    /**
     * Action codes kept in the actions list parallel to the labels; only their being distinct
     * matters.
     */
    private static final int ACTION_REVIEW = 0;
    private static final int ACTION_WISHLIST = 1;
    private static final int ACTION_SHARE = 2;
    private static final int ACTION_ISSUES = 3;

    private BookInfo bookInfo;
    private MagazineRequestResult magazineResult;
    private int contentType;
    private AudioDetailCallback listener;

    public ItemActionDialog() {
    }

    public ItemActionDialog(Activity activity, BookInfo bookInfo, FragmentManager fragmentManager, MagazineRequestResult magazineResult, int contentType) {
        this.bookInfo = bookInfo;
        this.magazineResult = magazineResult;
        this.contentType = contentType;
    }

    public void setListener(AudioDetailCallback listener) {
        this.listener = listener;
    }

    /**
     * A menu the system rebuilt has lost its book and its listener, so it closes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both lists grow together, so the position which of a tapped row indexes the same entry
        // in each; for a magazine, position 3 is ACTION_ISSUES.
        final List<Integer> actions = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        actions.add(ACTION_REVIEW);
        labels.add("Write a review");
        actions.add(ACTION_WISHLIST);
        labels.add("Add to wishlist");
        actions.add(ACTION_SHARE);
        labels.add("Share");
        // Only magazines and newspapers get the fourth row.
        if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
            actions.add(ACTION_ISSUES);
            labels.add("Back issues");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Without a book the list is shown with no title.
        if (bookInfo != null) {
            builder.setTitle(bookInfo.getIssueName());
        }
        return builder.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set a tap does nothing beyond the list closing, as setItems
                // lists close on a tap.
                if (listener == null) {
                    return;
                }
                switch (actions.get(which)) {
                    case ACTION_REVIEW:
                        listener.onWriteReview();
                        break;
                    case ACTION_WISHLIST:
                        listener.onAddWishlist();
                        break;
                    case ACTION_SHARE:
                        listener.onShareChooser();
                        break;
                    // The default covers ACTION_ISSUES, the only other code that can be in the
                    // list.
                    default:
                        listener.onShowIssueList();
                        break;
                }
            }
        }).create();
    }
}
