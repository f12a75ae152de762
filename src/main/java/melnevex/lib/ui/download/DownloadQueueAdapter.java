/*
 * Adapts DownloadQueueData into a two-level RecyclerView list for the advanced-recyclerview
 * library. Group rows show a title, and child rows show one queued download with its cover, title,
 * status, progress, a pause/resume button and a delete button. Each library callback near the top
 * casts the holder to this adapter's holder type and hands off to a public method further down.
 * Child rows read DownloadManager and DownloadStatusRegistry at bind time, so a row shows the
 * current queue state only after it is rebound. The isEditMode flag switches child rows between
 * touch highlighting and live buttons.
 */
package melnevex.lib.ui.download;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.LegacyExpandableSwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.BaseIssueTask;
import melnevex.lib.DownloadManager;
import melnevex.lib.R;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.status.DownloadStatusInfo;
import melnevex.lib.status.DownloadStatusRegistry;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.v3.config.AppConfigHolder;

public class DownloadQueueAdapter extends AbstractExpandableItemAdapter implements ExpandableDraggableItemAdapter, LegacyExpandableSwipeableItemAdapter {

    /**
     * Used for dialog and string lookups inside the click handlers, so the handlers keep it alive
     * for as long as a row keeps its listener.
     */
    private Context context;
    private final RecyclerViewExpandableItemManager expandableItemManager;
    private DownloadQueueData dataSource;
    private Handler handler = new Handler();
    /**
     * Only bindChildView reads this flag, so changing it affects a row only after that row is
     * rebound.
     */
    public boolean isEditMode = false;

    /**
     * The delegate's name often differs from the callback's name, for example a draggable-range
     * callback calls createGroupSwipeBehavior, so follow the call rather than the name.
     */
    @Override
    public int onGetGroupItemSwipeReactionType(RecyclerView.ViewHolder holder, int groupPosition, int x, int y) {
        return getGroupSwipeReactionType((GroupViewHolder) holder, groupPosition, x, y);
    }

    @Override
    public int onGetChildItemSwipeReactionType(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return getChildSwipeReactionType((ChildViewHolder) holder, groupPosition, childPosition, x, y);
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(RecyclerView.ViewHolder holder, int groupPosition) {
        return createGroupSwipeBehavior((GroupViewHolder) holder, groupPosition);
    }

    @Override
    public void onSetGroupItemSwipeBackground(RecyclerView.ViewHolder holder, int groupPosition, int result) {
        onGroupItemSwiped((GroupViewHolder) holder, groupPosition, result);
    }

    /**
     * The library's expand/collapse check is answered by canSwipeGroupItem, so a tap toggles a
     * group only when it lands outside contentContainer.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean isExpanded) {
        return canSwipeGroupItem((GroupViewHolder) holder, groupPosition, x, y, isExpanded);
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createChildViewHolder(parent, viewType);
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
        return createChildSwipeBehavior((ChildViewHolder) holder, groupPosition, childPosition);
    }

    @Override
    public void onSetChildItemSwipeBackground(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int result) {
        onChildItemSwiped((ChildViewHolder) holder, groupPosition, childPosition, result);
    }

    @Override
    public boolean onCheckChildCanStartDrag(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return isChildSwipeHit((ChildViewHolder) holder, groupPosition, childPosition, x, y);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
        bindGroupView((GroupViewHolder) holder, groupPosition, viewType);
    }

    @Override
    public void onPerformAfterSwipeChildReaction(RecyclerView.ViewHolder holder, int fromGroupPosition, int fromChildPosition, int toGroupPosition, int dropResult) {
        // The move after a drag ends is passed to onChildItemDropped, which has an empty body, so
        // the reorder itself happens only through onMoveChildItem.
        onChildItemDropped((ChildViewHolder) holder, fromGroupPosition, fromChildPosition, toGroupPosition, dropResult);
    }

    @Override
    public boolean onCheckGroupCanStartDrag(RecyclerView.ViewHolder holder, int groupPosition, int x, int y) {
        return canDragGroup((GroupViewHolder) holder, groupPosition, x, y);
    }

    @Override
    public int onSwipeGroupItem(RecyclerView.ViewHolder holder, int groupPosition, int result) {
        return getGroupSwipeResult((GroupViewHolder) holder, groupPosition, result);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        bindChildView((ChildViewHolder) holder, groupPosition, childPosition, viewType);
    }

    @Override
    public int onSwipeChildItem(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int result) {
        return getChildSwipeResult((ChildViewHolder) holder, groupPosition, childPosition, result);
    }

    @Override
    public void onPerformAfterSwipeGroupReaction(RecyclerView.ViewHolder holder, int fromGroupPosition, int toGroupPosition, int dropResult) {
        onGroupItemDropped((GroupViewHolder) holder, fromGroupPosition, toGroupPosition, dropResult);
    }

    public DownloadQueueAdapter(Context context, RecyclerViewExpandableItemManager expandableItemManager, DownloadQueueData dataSource) {
        this.context = context;
        this.expandableItemManager = expandableItemManager;
        this.dataSource = dataSource;

        // With stable ids, getGroupId and getChildId must return an id for each item that is
        // unique within the list and does not change across rebinds.
        setHasStableIds(true);
    }


    public boolean canDragGroup(GroupViewHolder holder, int groupPosition, int x, int y) {
        // Group dragging is refused for every position and touch point.
        return false;
    }

    public boolean isChildSwipeHit(ChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {

        // x and y arrive relative to the row, so they are shifted into contentContainer2's space
        // before they are tested against contentContainer's bounds.
        final View container2 = holder.contentContainer2;
        final View container = holder.contentContainer;

        // Adding 0.5 before the int cast rounds positive translations, for example 100.6 becomes
        // 101 and 100.3 becomes 100. The cast truncates toward zero, so -3.6 becomes -3.
        final int offsetX = container2.getLeft() + (int) (ViewCompat.getTranslationX(container2) + 0.5f);
        final int offsetY = container2.getTop() + (int) (ViewCompat.getTranslationY(container2) + 0.5f);

        // Worked example: contentContainer2 has left 16 and translationX 100.3, so offsetX is 116,
        // and a touch at x 150 is tested as 34.
        return isPointInsideView(container, x - offsetX, y - offsetY);
    }

    public ItemDraggableRange createGroupSwipeBehavior(GroupViewHolder holder, int groupPosition) {
        return null;
    }


    public ItemDraggableRange createChildSwipeBehavior(ChildViewHolder holder, int groupPosition, int childPosition) {
        return null;
    }


    @Override
    public void onMoveGroupItem(int positionStart, int itemCount) {
    }

    @Override
    public void onMoveChildItem(int groupPositionStart, int childPositionStart, int groupPositionCount, int childPositionCount) {
        // Reordering is owned by the data source. The adapter forwards the four positions
        // unchanged and keeps no order of its own.
        dataSource.moveChildItem(groupPositionStart, childPositionStart, groupPositionCount, childPositionCount);
    }

    @Override
    public int getGroupCount() {
        return dataSource.getGroupCount();
    }


    @Override
    public int getChildCount(int groupPosition) {
        return dataSource.getChildCount(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // getId is called on the result without a check, so getGroupItem must not return null for
        // any position below getGroupCount.
        return dataSource.getGroupItem(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // bindChildView tolerates a null child item, but this call does not, and with stable ids
        // it runs for every child.
        return dataSource.getChildItem(groupPosition,childPosition).getId();
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Every row uses view type 0. createGroupViewHolder and createChildViewHolder receive that
        // 0 in the parameter named groupPosition.
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int groupPosition) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with attachToRoot false leaves attaching to the RecyclerView, while the parent
        // still supplies the layout params.
        View view = inflater.inflate(R.layout.ba, parent, false);
        return new GroupViewHolder(view);
    }

    public ChildViewHolder createChildViewHolder(ViewGroup parent, int groupPosition) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.bd, parent, false);
        return new ChildViewHolder(view);
    }

    public void bindGroupView(final GroupViewHolder holder, int groupPosition, int viewType) {
        final DownloadQueueData.DownloadQueueGroup group = dataSource.getGroupItem(groupPosition);
        // Group rows bind only their title. They have no buttons or listeners to reset.
        holder.titleText.setText(group.getText());
    }

    /**
     * Rebinds a recycled child row. When the queue item, its download item or the task's download
     * state is null, it clears the row's texts, cover and button listeners and returns early.
     */
    public void bindChildView(final ChildViewHolder holder, int groupPosition, int childPosition, int viewType)
    {
        // Rows are recycled, so every branch below must set or clear each listener and text, or
        // the previous item's values stay visible.
        final DownloadQueueData.DownloadQueueItem queueItem = dataSource.getChildItem(groupPosition,childPosition);

        if (queueItem == null) {clearChildView(holder); return;}

        final DownloadItem downloadItem = queueItem.getDownloadItem();
        // The comparison is by identity, so an equal but distinct DownloadItem instance counts as
        // inactive.
        boolean isActiveDownload = (downloadItem == DownloadManager.getInstance().getCurrentItem()) ? true : false;

        // The download state is read many times below, so a row without a state is cleared instead
        // of being bound half way.
        if (downloadItem == null || downloadItem.getTask().getDownloadState() == null) {clearChildView(holder); return;}

        if (isEditMode) {
            holder.contentContainer.setVisibility(View.VISIBLE);

            // Returning true consumes every touch on the container. ACTION_DOWN shows the pressed
            // drawable aV, and ACTION_UP or ACTION_CANCEL restores the color bk.
            holder.contentContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.contentContainer2.setBackgroundResource(R.drawable.aV);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            holder.contentContainer2.setBackgroundResource(R.color.bk);
                            break;

                        // ACTION_UP and ACTION_CANCEL are handled above, so here the condition is
                        // false and any other action, such as ACTION_MOVE, keeps the pressed
                        // drawable.
                        default:
                            holder.contentContainer2.setBackgroundResource(
                                    (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) ? R.color.bk : R.drawable.aV);
                            break;
                    }

                    return true;
                }
            });
            // Buttons are inert in edit mode. This also drops listeners that a recycled row got in
            // the other mode.
            holder.deleteButton.setOnClickListener(null);
            holder.actionButton.setOnClickListener(null);
        } else {
            holder.contentContainer.setVisibility(View.GONE);
            holder.contentContainer2.setOnTouchListener(null);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removal happens only in the confirm callback. The cancel callback does
                    // nothing, so the row stays until the manager changes the queue.
                    ConfirmDialogs.show(context, true,
                            context.getString(R.string.ah), context.getString(R.string.jk),
                            context.getString(R.string.W), context.getString(R.string.cZ), true, false,
                            new ConfirmDialogs.CancelCallback() {
                                @Override
                                public void onCancel() {
                                }
                            },
                            new ConfirmDialogs.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // downloadItem is the final local captured at this bind, so
                                    // the handler removes the item the row showed when its
                                    // listener was set.
                                    DownloadManager.getInstance().remove(downloadItem);
                                }
                            }
                    );
                }
            });

            ((ChildViewHolder) holder).actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ActiveFormat activeFormat = downloadItem.getFormat();

                    // The button's content description holds its mode. showPauseAction sets the
                    // R.string.en text, so a match means the item is running and this tap pauses
                    // it.
                    if (((ChildViewHolder) holder).actionButton.getContentDescription().toString().equals(context.getString(R.string.en))) { // pause
                        // The manager receives a fresh DownloadItem built from the same issue
                        // code, key, task and format, not the row's own instance, together with
                        // the flag false.
                        DownloadManager.getInstance().pause(new DownloadItem(downloadItem.getTask().getDownloadState().getIssueCode(), downloadItem.getItemKey(), downloadItem.getTask(), activeFormat), false);
                        ((ChildViewHolder) holder).showResumeAction(context);
                    } else { // resume
                        // The task is reset before the item is enqueued again with the flag true,
                        // and the button then switches to its pause form at once, without waiting
                        // for a rebind.
                        downloadItem.getTask().reset();
                        DownloadItem queueDownloadItem = new DownloadItem(downloadItem.getTask().getDownloadState().getIssueCode(), downloadItem.getItemKey(), downloadItem.getTask(), activeFormat);
                        DownloadManager.getInstance().enqueue(queueDownloadItem, true);
                        ((ChildViewHolder) holder).showPauseAction(context);
                    }
                }


            });
        }

        // Clearing the bitmap first keeps a recycled row from showing the previous cover while
        // ImageLoader fetches the new one.
        holder.coverImage.setImageBitmap(null);
        final DownloadState downloadState = downloadItem.getTask().getDownloadState();
        ImageLoader.getInstance().displayImage(downloadState.getCoverUrl(), holder.coverImage, AppConfigHolder.getInstance().getImageSettings().getDisplayImageOptions());

        // Issue types 0 and 2 show the magazine name and getName(). Any other type, for example 1
        // or 3, shows the title and author. In both branches the format name is appended in
        // parentheses.
        if (downloadState.getMagazineIssueType() != 0 && downloadState.getMagazineIssueType() != 2) {
            holder.titleText.setText(downloadState.getTitle() + " (" + downloadItem.getFormat().getName() + ")");
            holder.authorText.setText(downloadState.getAuthor());
        } else {
            holder.titleText.setText(downloadState.getMagazineName() + " (" + downloadItem.getFormat().getName() + ")");
            holder.authorText.setText(downloadState.getName());
        }

        // Type 3 is the only type that shows the badge, and it also takes the title and author
        // branch above.
        if (downloadState.getMagazineIssueType() == 3) {
            holder.badgeImage.setVisibility(View.VISIBLE);
        } else {
            holder.badgeImage.setVisibility(View.GONE);
        }

        // Status
        DownloadStatusInfo dsi = DownloadStatusRegistry.getInstance().getStatus(downloadItem);
        // Status text and progress come from the registry's entry for this item, not from the
        // task.
        holder.statusText.setText(dsi.getText());

        // Progress
        holder.progressBar.setMax(100);
        // The progress value is cast to int, so 42.9 shows as 42 on the 0 to 100 bar.
        holder.progressBar.setProgress((int) dsi.getProgress());
        // Only the manager's current item shows the pause form. Every other item shows the resume
        // form, whether or not getPausedItems contains it.
        if (isActiveDownload)
        {
            holder.showPauseAction(context);
        }
        else
        {
            if (DownloadManager.getInstance().getPausedItems().contains(downloadItem))
            {
                holder.showResumeAction(context);
            }
            else
            {
                holder.showResumeAction(context);
            }
        }

        // The detail text is the task state's string. In LoadInteractive the loaded and total
        // counts follow it directly with no separator, for example 3 of 10 gives the state text
        // followed by 3/10.
        String infoText = downloadItem.getTask().getState().toString();
        if (downloadItem.getTask().getState() == BaseIssueTask.State.LoadInteractive)
        {
            infoText += downloadItem.getTask().getLoadedCount() + "/" + downloadItem.getTask().getTotalCount();
        }

        holder.detailText.setText(infoText);

        // The drag state flags come from the library's holder, and the background is set only when
        // the top bit of these flags is set.
        final int flags = holder.getDragStateFlags();

        // Background follows the holder's state flags
        if ((flags & 0x80000000) != 0) {
            // Bit 2 selects the pressed drawable aV. Bit 1, or neither bit, selects the color bk.
            // Without the top bit, the background left by the touch listener or an earlier bind
            // stays.
            int bgResId;

            if ((flags & 2) != 0) {
                bgResId = R.drawable.aV;
            } else if ((flags & 1) != 0) {
                bgResId = R.color.bk;
            } else {
                bgResId = R.color.bk;
            }

            holder.contentContainer2.setBackgroundResource(bgResId);
        }
    }

    /**
     * Cancelling the pending display task keeps a late image load from landing on a row that has
     * been cleared or reused.
     */
    private void clearChildView(ChildViewHolder holder) {
        holder.deleteButton.setOnClickListener(null);
        holder.actionButton.setOnClickListener(null);
        holder.titleText.setText(null);
        holder.authorText.setText(null);
        holder.statusText.setText(null);
        holder.detailText.setText(null);
        ImageLoader.getInstance().cancelDisplayTask(holder.coverImage);
        holder.coverImage.setImageBitmap(null);
    }

    /**
     * Answers the expand/collapse check. The result is true only when the group is not
     * swipe-locked, the row is enabled and clickable, and the touch falls outside
     * contentContainer.
     */
    public boolean canSwipeGroupItem(GroupViewHolder holder, int groupPosition, int x, int y, boolean isExpanded) {

        if (dataSource.getGroupItem(groupPosition).isSwipeLocked()) return false;

        if (holder.itemView.isEnabled()==false || holder.itemView.isClickable()==false) return false;

        boolean result = false;

        final View container2 = holder.contentContainer2;
        final View container = holder.contentContainer;

        // With no contentContainer the result stays false, so such a group never toggles.
        if (container != null) {
            final int offsetX = container2.getLeft() + (int) (ViewCompat.getTranslationX(container2) + 0.5f);
            final int offsetY = container2.getTop() + (int) (ViewCompat.getTranslationY(container2) + 0.5f);

            // The offset is computed the same way as in isChildSwipeHit, so a point inside the
            // container blocks toggling.
            if (!isPointInsideView(container, x - offsetX, y - offsetY)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns 0 for every holder and point, and the child version below does the same.
     */
    public int getGroupSwipeReactionType(final GroupViewHolder holder, int groupPosition, int x, int y) {
        return 0;
    }


    public int getChildSwipeReactionType(final ChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return 0;
    }


    public void onChildItemSwiped(ChildViewHolder holder, int groupPosition, int childPosition, int result) {
    }


    public void onGroupItemSwiped(GroupViewHolder holder, int groupPosition, int result) {
    }


    public int getGroupSwipeResult(GroupViewHolder holder, int groupPosition, int result) {
        return 0;
    }


    public int getChildSwipeResult(ChildViewHolder holder, int groupPosition, int childPosition, int result) {

        return 0;
    }


    public void onGroupItemDropped(GroupViewHolder holder, int fromGroupPosition, int toGroupPosition, int dropResult) {
    }


    public void onChildItemDropped(ChildViewHolder holder, int fromGroupPosition, int fromChildPosition, int toGroupPosition, int dropResult) {
    }


    /**
     * Bounds are the view's layout box shifted by its rounded translation, and they include their
     * edges. With left 10 and right 60, a localX of 60 still counts as inside.
     */
    private boolean isPointInsideView(final View view, final int localX, final int localY) {


        final int translationX = (int) (ViewCompat.getTranslationX(view) + 0.5f);
        final int translationY = (int) (ViewCompat.getTranslationY(view) + 0.5f);

        final int left = view.getLeft() + translationX;
        final int right = view.getRight() + translationX;
        final int top = view.getTop() + translationY;
        final int bottom = view.getBottom() + translationY;

        return (localX >= left) && (localX <= right) && (localY >= top) && (localY <= bottom);
    }


    /**
     * Holds the two containers shared by group and child rows, and stores the expand flags the
     * library sets and reads.
     */
    public abstract static class BaseViewHolder extends AbstractDraggableSwipeableItemViewHolder implements ExpandableItemViewHolder {
        private int expandState;
        public android.view.ViewGroup contentContainer2;
        public View contentContainer;

        public BaseViewHolder(View v) {
            super(v);


            // The view with id cB must be a ViewGroup, or this cast throws when the holder is
            // created.
            contentContainer2 = (android.view.ViewGroup) v.findViewById(R.id.cB);
            contentContainer = v.findViewById(R.id.dL);
        }

        @Override
        public int getExpandStateFlags() {
            return expandState;
        }

        @Override
        public void setExpandStateFlags(int expandState) {
            this.expandState = expandState;
        }

        /**
         * The library moves this view while swiping, which is why the hit tests add
         * contentContainer2's translation to their offsets.
         */
        @Override
        public View getSwipeableContainerView() {
            return contentContainer2;
        }
    }

    public static class GroupViewHolder extends DownloadQueueAdapter.BaseViewHolder {
        public TextView titleText;

        public GroupViewHolder(View v) {
            super(v);

            // Group rows look up only their title. The containers come from BaseViewHolder.
            titleText = (TextView) v.findViewById(R.id.eK);
        }
    }

    public static class ChildViewHolder extends DownloadQueueAdapter.BaseViewHolder {
        /**
         * These fields are private, yet the enclosing adapter reads them directly, which Java
         * allows for nested classes.
         */
        private TextView titleText;
        private TextView authorText;
        private TextView detailText;
        private ProgressBar progressBar;
        private ImageView badgeImage;
        private ImageView coverImage;
        private TextView statusText;
        private ImageButton deleteButton;
        private ImageButton actionButton;

        public ChildViewHolder(View v) {
            super(v);

            coverImage = (ImageView) v.findViewById(R.id.gk);
            badgeImage = (ImageView) v.findViewById(R.id.dI);
            titleText = (TextView) v.findViewById(R.id.rc);
            authorText = (TextView) v.findViewById(R.id.rb);
            statusText = (TextView) v.findViewById(R.id.rf);
            progressBar = (ProgressBar) v.findViewById(R.id.lg);
            actionButton = (ImageButton) v.findViewById(R.id.mB);
            deleteButton = (ImageButton) v.findViewById(R.id.mx);
            detailText = (TextView) v.findViewById(R.id.ri);

        }

        public void showPauseAction(Context context) {

            // The R.string.en description set here is the exact text that the action button's
            // click handler compares against to choose pause.
            actionButton.setImageResource(R.drawable.hA);
            actionButton.setContentDescription(context.getString(R.string.en));
        }

        public void showResumeAction(Context context) {
            // Setting R.string.dn as the description makes the next tap take the resume path.
            actionButton.setImageResource(R.drawable.ih);
            actionButton.setContentDescription(context.getString(R.string.dn));
        }
    }
}
