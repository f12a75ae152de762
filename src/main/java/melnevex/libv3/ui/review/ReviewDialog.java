/*
 * Builds the inherited review dialog, titled with the write-review string, and gives it a listener
 * that posts the entered title, body and rating. The request carries the content type and item
 * code passed in and the signed-in account's member id as a string. Its result is never read; only
 * success or failure is shown to the user.
 */
package melnevex.libv3.ui.review;

import android.app.Activity;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.libv3.AudioDetailCallback;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;

/**
 * The review dialog of a detail page that sends the review itself: the review of itemCode goes to
 * the shop as the logged-in member's, and a toast tells whether it arrived.
 */
public class ReviewDialog extends melnevex.libv3.ui.base.dialogs.ReviewDialog {

    public ReviewDialog(final Activity activity, final String itemCode, final SpiceManager spiceManager, final int contentType) {
        super(activity, activity.getString(R.string.fy_action_write_review));
        setListener(new AudioDetailCallback() {
            @Override
            public void onSubmitReview(String title, String body, int rating) {
                // Looked up on each submit rather than at construction, so the review goes out
                // under the account signed in at the moment of sending.
                String userId = String.valueOf(ServiceLocator.getInstance().getSessionManager().getAccount().getUser().getMemberId());
                // The spice manager passed in runs the request, so its owner must have started it
                // for the review to be sent.
                spiceManager.execute(ObServiceContext.getInstance().requestObSubmitReview(contentType, itemCode, userId, title, rating, body), new RequestListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object result) {
                        Toast.makeText(activity, "Review sent", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        Toast.makeText(activity, "Review could not be sent", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
