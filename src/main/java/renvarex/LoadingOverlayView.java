/*
 * A progress overlay for sync work. It inflates a layout holding a progress bar and a message text
 * into itself, and gives subclasses helpers to show or hide that content, set progress and change
 * the message. Subclasses decide completion through checkComplete.
 */
package renvarex;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melnevex.lib.R;
import melnevex.lib.task.SyncRequest;

public abstract class LoadingOverlayView extends RelativeLayout {

    public static final int STATE_LOADING = 2;
    public static final int STATE_DONE = 3;
    public static boolean isVisibleState = false;
    public static int defaultState = 2;
    protected static boolean hasError;
    protected String pendingIssueCode;
    protected MagazineIssueItemCallback callback;
    private RelativeLayout contentLayout;
    private ProgressBar progressBar;
    private TextView messageView;
    private int syncMode;

    /**
     * The context must be an Activity: setMessage casts it to one, and the constructor already
     * calls setMessage.
     */
    public LoadingOverlayView(Context context, SyncRequest request, int syncmode) {
        super(context);
        syncMode = syncmode;
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialoag_syncing, this, true);
        contentLayout = (RelativeLayout) findViewById(R.id.syncing_bg);
        progressBar = (ProgressBar) contentLayout.findViewById(R.id.progressBar);
        messageView = (TextView) contentLayout.findViewById(R.id.tv_message);
        setMessage("Sync data, Please wait....", true);
    }

    /**
     * The change is posted to contentLayout so it runs on the UI thread. Hidden content uses
     * INVISIBLE and keeps its space.
     */
    protected void setContentVisible(final boolean visible) {
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                contentLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
            }
        });
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to the current max. With an
     * old max of 100, setting progress 180 before max 250 would store 100.
     */
    protected void setProgress(int pos, int size) {
        progressBar.setMax(size);
        progressBar.setProgress(pos);
    }

    protected void showMessage(final String mes) {
        setMessage(mes, false);
    }

    protected void setMessage(final String mes, boolean withClose) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.setText(mes);
            }
        });

    }

    public abstract boolean checkComplete();
}
