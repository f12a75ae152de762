/*
 * One grid cell for a magazine issue: a cover image, title, subtitle and due date, plus an overlay
 * with a circular download progress button and a close button. bindIssue fills the cell from an
 * issue. When the AppSession download task is working on that same issue, bindIssue registers
 * progressCallback on the download state so progress reaches this cell. Progress calls are merged
 * into one posted runnable that reads the current download state and updates the button. Because
 * cells are recycled, each bind first detaches the callback from the previous issue, and
 * currentIssue then names the new one.
 */
package renvarex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.f2prateek.progressbutton.ProgressButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.AppSession;
import melnevex.lib.DisplayOptionsFactory;
import melnevex.lib.R;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ui.custom.ObMagazineImageView;
import melnevex.lib.ui.download.DownloadProgressListener;
import melnevex.lib.ui.listener.ItemClickListener;
import melnevex.lib.ui.download.model.DownloadState;

public class MagazineIssueItemView extends LinearLayout {
    /**
     * Shared by every cell; each constructor overwrites them with its own cover view's layout
     * width and height.
     */
    public static int coverWidth;
    public static int coverHeight;
    private MagazineIssueInfo currentIssue;
    /**
     * Bound to the thread that constructs the view; it is used only to post the finish step.
     */
    private Handler handler = new Handler();
    private Runnable pendingUpdate;
    private ItemClickListener downloadListener;
    /**
     * Reports download progress to this cell. The progress argument is not used; the posted
     * runnable reads percentages from AppSession's download state instead.
     */
    private DownloadProgressListener progressCallback = new DownloadProgressListener() {
        @Override
        public void onProgressChanged(int progress) {
            // Each new call removes the previous runnable before posting, so a burst of progress
            // calls that arrives before the UI thread gets to them yields a single update.
            if (pendingUpdate != null) {
                MagazineIssueItemView.this.removeCallbacks(pendingUpdate);
            }
            pendingUpdate = new Runnable() {
                @Override
                public void run() {
                    Log.d("LYu.UpdateProgress", "run update");
                    if (AppSession.getInstance() != null && AppSession.getInstance().getDownloadTask() != null) {
                        DownloadState state = AppSession.getInstance().getDownloadTask().getDownloadState();
                        // The cell may have been rebound to another issue since the callback was
                        // registered, so updates apply only when the state's issue code matches
                        // currentIssue. Cover progress shows until the cover is done, then content
                        // progress; when both are done the overlay is hidden.
                        if (state != null && currentIssue != null && currentIssue.getIssueCode().equals(state.getIssueCode())) {
                            if (!state.isDownloadedCover()) {
                                Log.d("LYu.UpdateProgress", "onUpdate Cover" + state.getCurrentCoverPercent());
                                holder.downloadButton.setProgress(state.getCurrentCoverPercent());
                                requestLayout();
                                invalidate();
                            } else if (!state.isDownloadedContent()) {
                                Log.d("LYu.UpdateProgress", "onUpdate Content" + state.getCurrentContentPercent());
                                holder.contentView.setVisibility(VISIBLE);
                                int percent = state.getCurrentContentPercent();
                                // Content percentages above 100 are skipped, leaving the button at
                                // its last value.
                                if (percent <= 100) {
                                    holder.downloadButton.setProgress(percent);
                                    requestLayout();
                                    invalidate();
                                }
                            } else {
                                Log.d("LYu.UpdateProgress", "end update");
                                holder.contentView.setVisibility(INVISIBLE);
                            }
                        }
                    }
                }
            };
            post(pendingUpdate);
        }

        @Override
        public void onDownloadFinished() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    holder.contentView.setVisibility(INVISIBLE);
                }
            });
        }
    };
    private IssueViewHolder holder;
    private DisplayImageOptions displayOptions;

    public MagazineIssueItemView(Context context) {
        super(context);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.editor_meta_item, this, true);

        displayOptions = DisplayOptionsFactory.getInstance().getCoverOptions();
        // holder starts null in each new instance, so this branch builds the holder, looks up
        // every view and stores the holder as the tag.
        if (holder == null) {
            holder = new IssueViewHolder();
            holder.coverView = (ObMagazineImageView) findViewById(R.id.v_issue_cover);
            coverWidth = holder.coverView.getLayoutParams().width;
            coverHeight = holder.coverView.getLayoutParams().height;
            holder.dueDateView = (TextView) findViewById(R.id.iv_due_date);
            holder.titleView = (TextView) findViewById(R.id.v_main_text);
            holder.subtitleView = (TextView) findViewById(R.id.v_sub_text);
            holder.progressBar = (ProgressBar) findViewById(R.id.v_progressbar);
            holder.contentView = findViewById(R.id.contentView);
            //find btn
            holder.closeButton = (ImageButton) holder.contentView.findViewById(R.id.closeButton);
            // Close cancels the session's download, detaches progressCallback from the bound issue
            // and hides the overlay. It needs an issue to have been bound first.
            holder.closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSession.getInstance().cancelDownload();
                    currentIssue.removeProgressDownloadCoverListener(progressCallback);
                    holder.contentView.setVisibility(INVISIBLE);
                }
            });

            holder.downloadButton = (ProgressButton) holder.contentView.findViewById(R.id.downloadButton);
            holder.downloadButton.setCircleColor(Color.BLACK);

            // The drawable is made fully transparent and used as both the shadow and the pinned
            // image, so neither shows behind the progress ring.
            Drawable draw = getResources().getDrawable(R.drawable.shape_circle_white_normal);
            draw.setAlpha(0);
            holder.downloadButton.setPinned(true);
            holder.downloadButton.setShadowDrawable(draw);
            holder.downloadButton.setPinnedDrawable(draw);
            setTag(holder);
        } else {
            holder = (IssueViewHolder) getTag();
        }
    }

    /**
     * GONE removes the overlay from layout, unlike the INVISIBLE used elsewhere in this class,
     * which keeps its space.
     */
    public void setButtonVisible(boolean visible) {
        if (visible) {
            holder.contentView.setVisibility(VISIBLE);
        } else {
            holder.contentView.setVisibility(GONE);
        }
    }

    /**
     * layoutMode 0 or 2 shows the magazine name; any other value shows the issue name.
     */
    public void bindIssue(MagazineIssueInfo issue, ImageLoader loader, boolean coverMode, boolean highlight, boolean indicatorMode, int indicatorValue, int layoutMode) {
        //reset if reusable
        if (currentIssue != null) {
            // Detaches from the issue this recycled cell showed before, so that issue's download
            // no longer updates this cell.
            currentIssue.removeProgressDownloadCoverListener(progressCallback);
        }
        // If the session's download task is for this issue, the cell subscribes to its progress
        // and shows the overlay. It shows the cover percent while the cover is incomplete and the
        // content percent while content downloads, skipping values over 100; otherwise the overlay
        // is hidden. For any other issue the overlay is hidden.
        if (AppSession.getInstance().getDownloadTask() != null && AppSession.getInstance().getDownloadTask().getDownloadState().getIssueCode().equals(issue.getIssueCode())) {
            AppSession.getInstance().getDownloadTask().getDownloadState().setProgressDownloadCoverListener(progressCallback);
            if (!issue.isDownloadedCover()) {
                holder.contentView.setVisibility(VISIBLE);
                holder.downloadButton.setProgress(issue.getCurrentCoverPercent());
            } else if (!issue.isDownloadedContent() && AppSession.getInstance().getDownloadTask().isContentDownloading()) {
                holder.contentView.setVisibility(VISIBLE);
                int percent = issue.getCurrentContentPercent();
                if (percent <= 100) {
                    holder.downloadButton.setProgress(percent);
                }
            } else {
                holder.contentView.setVisibility(INVISIBLE);
            }
            requestLayout();
            invalidate();
        } else {
            issue.removeProgressDownloadCoverListener(progressCallback);
            holder.contentView.setVisibility(INVISIBLE);
        }

        ObMagazineImageView imageView = holder.coverView;
        // Clearing the bitmap first stops a recycled cell from showing the previous issue's cover
        // while the new one loads.
        imageView.setImageBitmap(null);
        imageView.setSample(issue.isSample());
        if (holder.dueDateView != null) {
            if (issue.getDueDate() != null && !issue.getDueDate().isEmpty()) {
                holder.dueDateView.setVisibility(VISIBLE);
                holder.dueDateView.setText(getResources().getString(R.string.sub_ad_year_date) + " " + issue.getDueDate());
            } else {
                holder.dueDateView.setVisibility(GONE);
            }
        }

        // In these two modes, coverMode chooses between the title alone with no indicator and the
        // title with an issue-name subtitle plus the indicator.
        if (layoutMode == 0 ||
                layoutMode == 2) {
            if (coverMode) {
                holder.titleView.setText(issue.getMagazineName());
                if (holder.subtitleView.getVisibility() != GONE) {
                    holder.subtitleView.setVisibility(GONE);
                }
                imageView.hideIndicator();
            } else {
                if (holder.subtitleView.getVisibility() != VISIBLE) {
                    holder.subtitleView.setVisibility(VISIBLE);
                }
                holder.titleView.setText(issue.getMagazineName());
                holder.subtitleView.setText(issue.getIssueName());
                if (indicatorMode) {
                    // indicatorValue 2 picks the new-issue indicator; any other value, such as 1,
                    // picks the plain indicator.
                    if (indicatorValue == 2) {
                        imageView.showNewIndicator();
                    } else {
                        imageView.showIndicator();
                    }
                } else {
                    imageView.hideIndicator();
                }
            }
        } else {
            holder.titleView.setText(issue.getIssueName());
            holder.subtitleView.setVisibility(GONE);
            if (indicatorMode) {
                if (indicatorValue == 2) {
                    imageView.showNewIndicator();
                } else {
                    imageView.showIndicator();
                }
            } else {
                imageView.hideIndicator();
            }
        }

        String localUrl = issue.getCoverPath();
        String remoteUrl = issue.getCoverUrl();
        if (issue.isSample()) {
            if (remoteUrl != null && !remoteUrl.isEmpty()) {
                loader.displayImage(remoteUrl, imageView);
            }
        } else if (localUrl != null && !localUrl.isEmpty()) {
            loader.displayImage("enfile://" + localUrl, imageView, displayOptions);
        }
        if (holder.progressBar.getVisibility() != GONE) {
            holder.progressBar.setVisibility(GONE);
        }

        // A complete-info issue hides the download overlay even if the block above has shown it.
        if (issue.isCompleteInfo()) {
            imageView.setCompleteInfo(true);
            holder.contentView.setVisibility(INVISIBLE);
        } else {
            imageView.setCompleteInfo(false);
        }
        currentIssue = issue;
    }

    /**
     * bindIssue must run first, because currentIssue is dereferenced here. The button restarts at
     * 0 of 100, and later progress arrives through progressCallback.
     */
    public void startDownload() {
        holder.contentView.setVisibility(VISIBLE);
        holder.downloadButton.setProgress(0);
        holder.downloadButton.setMax(100);
        currentIssue.setProgressDownloadCoverListener(progressCallback);
    }

    public MagazineIssueInfo getIssue() {
        return currentIssue;
    }

    public void setDownloadListener(ItemClickListener listeners) {
        this.downloadListener = listeners;
    }

    static class IssueViewHolder {
        private ObMagazineImageView coverView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView dueDateView;
        private ProgressBar progressBar;
        private View contentView;
        private ImageButton closeButton;
        private ProgressButton downloadButton;

    }

}
