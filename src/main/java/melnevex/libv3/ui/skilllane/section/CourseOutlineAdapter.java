/*
 * Renders a course's lessons, grouping consecutive lessons under a chapter header and showing each
 * lesson's title, duration and a marker for free lessons. Its state comes from three setters the
 * parent calls: setLessons with the list and course title, setCourseInfo with the course, and
 * setPurchaseListener with the callback for free lessons. A row click either hands a free lesson
 * to the listener, sends a guest to log in, offers to start a lesson found in the user's library,
 * or offers to buy the whole course. showPurchaseDialog starts a lesson by asking LibraryManager
 * to play it, with a progress dialog shown until the result arrives.
 */
package melnevex.libv3.ui.skilllane.section;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.skilllane.model.ChapterItem;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.item.source.SkillLaneItem;
import melnevex.libv3.ui.purchase.PurchaseOptionsLauncher;
import melnevex.libv3.utilities.LibraryManager;

public class CourseOutlineAdapter extends com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder {

    /**
     * Held by reference; bindHolder and the click handlers both read it by position, so replacing
     * its contents after binding changes what a click resolves to.
     */
    private ArrayList<ChapterItem> lessons;
    private FragmentActivity activity;

    private SkillLaneInfoServiceV4 courseInfo;
    /**
     * Dereferenced without a null check when a free lesson is clicked, so it must be set before
     * then.
     */
    private com.arasthel.asyncjob.AsyncJob.AsyncResultAction<ChapterItem> purchaseListener;
    /**
     * Passed to playSkillLaneCourse when an owned lesson is started.
     */
    private String courseTitle;

    public CourseOutlineAdapter(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter parentAdapter, FragmentActivity activity) {
        super(parentAdapter);
        this.activity = activity;
    }

    public void setLessons(ArrayList<ChapterItem> lessons, String courseTitle) {
        this.lessons = lessons;
        this.courseTitle = courseTitle;
    }

    public void setPurchaseListener(com.arasthel.asyncjob.AsyncJob.AsyncResultAction<ChapterItem> purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public void setCourseInfo(SkillLaneInfoServiceV4 courseInfo) {
        this.courseInfo = courseInfo;
    }

    static class LessonHolder extends RecyclerView.ViewHolder {

        private View headerContainer;
        private TextView headerTitle;
        private View duplicateLabel;

        private TextView titleText;
        private TextView durationText;
        private TextView purchasedIcon;
        private View rowView;

        public LessonHolder(View view) {
            super(view);

            // Chapter header, its title and the divider are toggled together: header for the first
            // lesson of a chapter, divider for the rest.
            headerContainer = view.findViewById(ResourceIds.IdRes.chapter_header);
            headerTitle = view.findViewById(ResourceIds.IdRes.chapter_title);
            duplicateLabel = view.findViewById(ResourceIds.IdRes.chapter_divider);

            titleText = view.findViewById(ResourceIds.IdRes.lesson_title);
            rowView = view.findViewById(ResourceIds.IdRes.lesson_row);
            purchasedIcon = view.findViewById(ResourceIds.IdRes.lesson_free_label);
            durationText = view.findViewById(ResourceIds.IdRes.lesson_duration);
        }
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LessonHolder) holder, position);
    }

    public LessonHolder createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ResourceIds.LayoutIds.skilllane_outline_item, parent, false);
        return new LessonHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the outline section is empty until setLessons is
        // called.
        return lessons == null ? 0 : lessons.size();
    }

    public void bindHolder(LessonHolder holder, int position) {
        final ChapterItem item = lessons.get(position);
        // Example: for chapter ids A, a, B, rows 0 and 2 show a header and row 1 shows the
        // divider, because ids are compared ignoring case; a null previous lesson also starts a
        // new header. A null lesson leaves the recycled holder with its old content and click
        // listener.
        if(item != null) {
            // Show the chapter header only on the first lesson of each chapter
            if(position == 0 || lessons.get(position - 1) == null
                    || !item.getChapterId().equalsIgnoreCase(lessons.get(position - 1).getChapterId())) {
                holder.headerContainer.setVisibility(View.VISIBLE);
                holder.headerTitle.setText(item.getChapterTitle());
                holder.duplicateLabel.setVisibility(View.GONE);
            } else {
                holder.headerContainer.setVisibility(View.GONE);
                // Title is cleared as well as hidden so a recycled holder never carries a previous
                // chapter name.
                holder.headerTitle.setText("");
                holder.duplicateLabel.setVisibility(View.VISIBLE);
            }

            holder.titleText.setText(item.getTitle());
            // Fallback text kept if reading or formatting the duration throws.
            String duration = "00.00";
            try {
                float time = item.getDuration();
                // The duration is treated as seconds: 125.0 gives 125 % 60 = 5 seconds and (125 /
                // 60) % 60 = 2 minutes, shown as 02:05.
                int seconds = (int) time % 60;
                duration = String.format("%02d:%02d", (int) (time / 60) % 60, seconds);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.durationText.setText(duration);

            // The else branch resets visibility so recycled holders do not keep a stale marker.
            if(item.isFree()){
                holder.purchasedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.purchasedIcon.setVisibility(View.GONE);
            }

            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the lesson again at click time, using the position captured when the
                    // row was bound.
                    ChapterItem clickItem = lessons.get(position);
                    if(clickItem.isFree()){
                        purchaseListener.onResult(clickItem);
                    } else {
                        // Paid lessons need a logged-in user; a guest's activity is finished
                        // first, then the shared shop callback shows the login dialog.
                        if(!ServiceLocator.getInstance().getUserManager().isLoggedIn()) {
                            activity.finish();
                            ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                        } else if (LibraryManager.getInstance().isInLibrary(
                                activity, ContentType.SKILLLANE.getIntValue(),
                                clickItem.getId(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getProfile().getUserId())) {

                            // The library check uses this lesson's id with the current user's id;
                            // a match goes straight to the start dialog.
                            showPurchaseDialog(clickItem);
                        } else {
                            // Not in the library: a confirm dialog with fixed title and button
                            // text offers to buy the whole course, using the course name as
                            // message only when it is non-empty.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("ชำระเงินเพื่อเริ่มบทเรียน");
                            if(!TextUtils.isEmpty(courseInfo.getName())){
                                builder.setMessage("" + courseInfo.getName());
                            }
                            builder.setPositiveButton("ชำระเงิน", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // Purchase options are built from courseInfo, so setCourseInfo
                                    // must have run first; onPurchased is empty, so nothing in
                                    // this class changes after a purchase.
                                    PurchaseOptionsLauncher purchaseLauncher = new PurchaseOptionsLauncher(
                                            new SkillLaneItem(courseInfo), activity, AppConfigHolder.getInstance().getConfig().getStoreCode()
                                    ) {
                                        @Override
                                        public void onPurchased() {

                                        }
                                    };
                                    purchaseLauncher.showPurchaseOptions(activity.getSupportFragmentManager());
                                }
                            });
                            builder.setNegativeButton("เอาไว้ก่อน", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Confirms starting a lesson found in the user's library, with the lesson title as message
     * when it is non-empty.
     */
    private void showPurchaseDialog(ChapterItem clickItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("เริ่มบทเรียน");
        if(!TextUtils.isEmpty(clickItem.getTitle())){
            builder.setMessage(clickItem.getTitle());
        }
        builder.setPositiveButton("เริ่ม", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();

                // Shown before the play request and dismissed only in its result callback,
                // whatever the result.
                final ProgressDialog progDia = ProgressDialog.show(activity,
                        "", activity.getString(ResourceIds.StringIds.loading));

                // getLessonNumber goes through Integer.parseInt, so a non-numeric value throws
                // NumberFormatException inside this click handler.
                LibraryManager.getInstance().playSkillLaneCourse(clickItem.getId(), courseTitle,
                        Integer.parseInt(clickItem.getLessonNumber()), activity, AppConfigHolder.getInstance().getConfig().getStoreCode(),
                        new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
                            @Override
                            public void onResult(Boolean play) {
                                progDia.dismiss();
                            }
                        });
            }
        });
        builder.setNegativeButton("เอาไว้ก่อน", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
