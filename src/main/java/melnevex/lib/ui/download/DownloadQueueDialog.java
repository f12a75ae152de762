/*
 * A dialog fragment, marked deprecated, that lists the download queue in an ExpandableListView
 * under the groups Downloading, Queueing and Pause. It also offers pause-all and remove-all
 * buttons, each behind a confirm dialog. onStart calls setupListeners, which builds the group data
 * from DownloadManager, attaches the adapter, starts a polling RefreshTask and registers a queue
 * listener. onStop undoes the last two steps. Queue changes rebuild the lists and notify the
 * adapter, while the poller rebinds the visible row of the current download every 200 ms so its
 * progress keeps moving.
 */
package melnevex.lib.ui.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import melnevex.lib.DeviceIdHelper;
import melnevex.lib.DownloadManager;
import melnevex.lib.R;
import melnevex.lib.adapter.ExpandableQueueAdapter;
import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.ui.dialog.ConfirmDialogs;

@SuppressLint("ValidFragment")
@Deprecated
public class DownloadQueueDialog extends BaseFragment {

    private RefreshTask refreshTask;
    private TextView headerText;
    private TextView pauseAllButton;
    private TextView removeAllButton;
    private ExpandableListView listView;
    private ExpandableQueueAdapter adapter;
    private int scrollState;
    private List<DownloadItem> activeItems;
    private List<DownloadItem> queueItems;
    private List<DownloadItem> pendingItems;
    private HashMap<String, List<DownloadItem>> childItemsByGroup;
    private List<String> groupTitles;
    /**
     * Together with showHeader, this flag decides the window size in resizeDialog and the style
     * chosen in show.
     */
    private final boolean isFullScreen;
    private final boolean showHeader;
    /**
     * -1 means the layout's own header background is kept. Only bindViews reads this field, so
     * setHeaderColor must be called before the view is created.
     */
    private int headerColor = -1;
    private DownloadManager.DownloadQueueListener queueListener = new DownloadManager.DownloadQueueListener() {
        @Override
        public void onQueueChanged() {
            // Each queue change rebuilds the three child lists and notifies the existing adapter.
            refreshQueueData();
        }
    };

    public DownloadQueueDialog(boolean isFullScreen, boolean showHeader) {
        this.isFullScreen = isFullScreen;
        this.showHeader = showHeader;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // resizeDialog is called here, after activity creation and on configuration changes. Each
        // call returns early unless the dialog is full screen and getDialog() returns a dialog.
        resizeDialog();
        return dialog;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resizeDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The new size is applied before the superclass handles the change.
        resizeDialog();
        super.onConfigurationChanged(newConfig);
    }

    private void resizeDialog() {


        if (!isFullScreen || getDialog() == null) {return;}

        // Example: a width of 1080 becomes 1058 (1058.4 truncated) and a height of 1920 becomes
        // 1728, and both are then passed through normalizeSize.
        int width = (int) (DeviceIdHelper.getScreenWidth(getActivity()) * .98f);
        int normailizedWidth = DeviceIdHelper.normalizeSize(width, getActivity());
        int height = (int) (DeviceIdHelper.getScreenHeight((Context) getActivity()) * .9f);
        int normailizedHeight = DeviceIdHelper.normalizeSize(height, getActivity());
        getDialog().getWindow().setLayout(normailizedWidth, normailizedHeight);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aY, container, false);
        bindViews(rootView);
        return rootView;
    }

    private void setupListeners() {

        // A new task is created on every start because onStop stops the previous one.
        refreshTask = new RefreshTask();

        // refreshQueueData must run before setAdapter, because its first call is what creates the
        // adapter.
        refreshQueueData();

        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                scrollState = i;
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });

        // pauseAll runs only after the user confirms. Cancelling does nothing.
        pauseAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConfirmDialogs.show(getActivity(), true,
                        getString(R.string.ah), getString(R.string.ju),
                        getString(R.string.W), getString(R.string.cZ), true, false,
                        new ConfirmDialogs.CancelCallback() {
                            @Override
                            public void onCancel() {
                            }
                        },
                        new ConfirmDialogs.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                DownloadManager.getInstance().pauseAll();
                            }
                        }
                );
            }



        });

        removeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConfirmDialogs.show(getActivity(), true,
                        getString(R.string.dm), getString(R.string.oL),
                        getString(R.string.W), getString(R.string.cZ), true, false,
                        new ConfirmDialogs.CancelCallback() {
                            @Override
                            public void onCancel() {
                            }
                        },
                        new ConfirmDialogs.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // removeAll likewise runs only from the confirm callback.
                                DownloadManager.getInstance().removeAll();
                            }
                        }
                );
            }



        });

        // Running on the thread pool executor means the endless polling loop does not wait behind
        // other AsyncTasks on the default serial executor.
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Registered once per start and removed in onStop, so listener registration stays paired
        // with the fragment's visible lifetime.
        DownloadManager.getInstance().addQueueListener(queueListener);
    }


    private void refreshQueueData() {
        // Group
        if (groupTitles == null || groupTitles.size() <= 0) {
            String[] groupTitlesData = new String[]{"Downloading", "Queueing", "Pause"};

            groupTitles = new ArrayList<String>();

            for (String group : groupTitlesData) {
                groupTitles.add(group);
            }
        }

        // Active childs
        if (activeItems == null) {
            activeItems = new ArrayList<DownloadItem>();
        } else {
            activeItems.clear();
        }

        // Queue index 0 is taken to be the current item and is left out of the queued group. With
        // a queue of 4, subList(1, 4) yields 3 queued items, and a queue of 1 yields an empty
        // list.
        if (DownloadManager.getInstance().getCurrentItem() != null) {
            activeItems.add(DownloadManager.getInstance().getCurrentItem());
            int queuesize = DownloadManager.getInstance().getQueue().size();
            if (queuesize > 1) {
                queueItems = DownloadManager.getInstance().getQueue().subList(1, queuesize);
            } else {
                queueItems = new ArrayList<DownloadItem>();
            }
        } else {
            queueItems = DownloadManager.getInstance().getQueue();
        }

        pendingItems = DownloadManager.getInstance().getPausedItems();

        // The same map and title list instances are kept across refreshes, and the map is cleared
        // and refilled rather than replaced.
        if (childItemsByGroup == null) {
            childItemsByGroup = new HashMap<String, List<DownloadItem>>();
        } else {
            childItemsByGroup.clear();
        }

        childItemsByGroup.put(groupTitles.get(0), activeItems);
        childItemsByGroup.put(groupTitles.get(1), queueItems);
        childItemsByGroup.put(groupTitles.get(2), pendingItems);


        // The adapter is built on the first call only. Later calls just notify it of changes.
        if (adapter == null) {
            adapter = new ExpandableQueueAdapter(getActivity(), groupTitles, childItemsByGroup);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void bindViews(View rootView) {
        listView = (ExpandableListView) rootView.findViewById(R.id.dH);
        pauseAllButton = (TextView) rootView.findViewById(R.id.ci);
        removeAllButton = (TextView) rootView.findViewById(R.id.kJ);
        headerText = (TextView) rootView.findViewById(R.id.dK);
        // The header is shown only when showHeader is set, and the color is applied only if one
        // was set.
        if (showHeader) {
            if (headerColor != -1) {
                headerText.setBackgroundColor(headerColor);
            }
            headerText.setVisibility(View.VISIBLE);
        } else {
            headerText.setVisibility(View.GONE);
        }
    }

    public void setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
    }

    @Override
    public void onStop() {
        DownloadManager.getInstance().removeQueueListener(queueListener);
        // Stopping the poller here ends its loop within one 200 ms sleep, so it does not keep
        // publishing after the fragment stops.
        refreshTask.stop();
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // The style must be set before super.show so that it applies when the dialog is created.
        // Below API 11 it is a frameless Theme_Dialog. Otherwise it is frameless Holo Light,
        // unless both the header and full-screen flags are set.
        if (Build.VERSION.SDK_INT < 11) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            if (!showHeader || !isFullScreen) {
                setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
            }
        }
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {

        // Same style choice as the FragmentManager variant above, for callers that use a
        // transaction.
        if (Build.VERSION.SDK_INT < 11) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            if (!showHeader || !isFullScreen) {
                setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
            }
        }
        return super.show(transaction, tag);
    }

    @Override
    protected void onSetup() {}

    @Override
    protected String getScreenName() {
        return "download-queue";
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        /**
         * volatile makes stop(), called on the UI thread, visible to the background loop.
         */
        volatile boolean keepPolling = true;

        public void stop() {
            keepPolling = false;
        }

        protected Void doInBackground(Void... params) {
            // Each pass publishes a tick and sleeps 200 ms. An interrupt is printed and the loop
            // goes on until stop() is called.
            while (keepPolling) {
                publishProgress();

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate();
            int firstListItemPosition = listView.getFirstVisiblePosition();
            // This sum simplifies to getLastVisiblePosition().
            int lastListItemPosition = firstListItemPosition + listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();

            for (int i = firstListItemPosition; i <= lastListItemPosition; i++) {
                // Flat list positions are converted to packed group and child positions, and group
                // headers are skipped.
                long packedPosition = listView.getExpandableListPosition(i);

                if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                    int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                    try {
                        // The loop index minus the first visible position gives the on-screen
                        // child index. For example, with first position 5, position 7 is child 2.
                        View v = listView.getChildAt(i - firstListItemPosition);
                        if (((DownloadItem) listView.getExpandableListAdapter().getChild(groupPosition, childPosition)).equals(DownloadManager.getInstance().getCurrentItem())) {

                            // Only the current download's row is rebound. The existing row is
                            // passed as convertView and the returned view is not used, so the
                            // adapter must update it in place. Any exception for a row is ignored
                            // and the next row is tried.
                            listView.getExpandableListAdapter().getChildView(groupPosition, childPosition, false, v, listView);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

    }


}
