package melnevex.libv3.ui.base.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arasthel.asyncjob.AsyncJob;

import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.ui.download.DownloadCallback;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.utilities.LibraryManager;

/**
 * The "opening" dialog of a library item: it asks first when the item is for mature readers, then
 * stays up while LibraryManager downloads what is missing and opens the reader, and closes when
 * that ends. show(), open, openContent, showItem and showLibraryItem all open the item.
 */
public class ActivityPlaybackListener extends Dialog {

    public ActivityPlaybackListener(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setPadding(padding, 0, 0, 0);
        message.setText(ResourceIds.StringIds.loading);
        content.addView(message);
        setContentView(content);
    }

    public void show(final Activity activity, final UserLibraryInfo libraryInfo, boolean mature) {
        if (mature) {
            ConfirmDialogs.showMatureContentConfirm(activity, new AsyncJob.AsyncResultAction<Boolean>() {
                @Override
                public void onResult(Boolean confirmed) {
                    if (confirmed != null && confirmed) {
                        openItem(libraryInfo);
                    }
                }
            });
        } else {
            openItem(libraryInfo);
        }
    }

    public void open(Activity activity, UserLibraryInfo libraryInfo, boolean mature) {
        show(activity, libraryInfo, mature);
    }

    public void openContent(Activity activity, UserLibraryInfo libraryInfo, boolean mature) {
        show(activity, libraryInfo, mature);
    }

    public void showItem(Activity activity, UserLibraryInfo libraryInfo, boolean mature) {
        show(activity, libraryInfo, mature);
    }

    public void showLibraryItem(Activity activity, UserLibraryInfo libraryInfo, boolean mature) {
        show(activity, libraryInfo, mature);
    }

    private void openItem(UserLibraryInfo libraryInfo) {
        show();
        LibraryManager.getLibraryManager().downloadIfNeeded(new DownloadCallback() {
            @Override
            public boolean isDownloadRequested() {
                return true;
            }

            @Override
            public boolean prepareDownload() {
                return true;
            }

            @Override
            public void onDownloadUpdated() {
            }

            @Override
            public void onFormatNotDownloaded() {
            }

            @Override
            public void setFormat(ActiveFormat format) {
            }
        }, libraryInfo, new DownloadStyle() {
            @Override
            public void onCompleted(DownloadState state, ActiveFormat format) {
                dismiss();
            }

            @Override
            public void onFailed() {
                dismiss();
            }

            @Override
            public void onFinished() {
                dismiss();
            }

            @Override
            public void onDownloadFailed(boolean loadError) {
                dismiss();
            }
        });
    }
}
