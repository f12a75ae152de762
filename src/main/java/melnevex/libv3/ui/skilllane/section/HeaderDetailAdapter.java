/*
 * Renders the single course header row: name, an expandable HTML description and one action
 * button. The button's label and click behaviour depend on whether the course is in the user's
 * library and whether it is free. The parent supplies the course through setInfo, and bindHolder
 * draws nothing until then. A click checks login first, then opens an owned course through
 * LibraryManager behind a progress dialog, and otherwise launches the purchase options.
 */
package melnevex.libv3.ui.skilllane.section;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.custom.ExpandableTextView;
import melnevex.libv3.ui.item.source.SkillLaneItem;
import melnevex.libv3.ui.purchase.PurchaseOptionsLauncher;
import melnevex.libv3.utilities.LibraryManager;

public class HeaderDetailAdapter extends com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder {

    private FragmentActivity activity;

    /**
     * Null until setInfo is called; while null, bindHolder leaves the row's views as they are.
     */
    private SkillLaneInfoServiceV4 info;

    public HeaderDetailAdapter(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter parentAdapter, FragmentActivity activity) {
        super(parentAdapter);
        this.activity = activity;
    }

    static class HeaderDetailHolder extends RecyclerView.ViewHolder {

        private ExpandableTextView descriptionText;
        private TextView nameText;
        private Button actionButton;

        public HeaderDetailHolder(View view) {
            super(view);
            descriptionText = view.findViewById(ResourceIds.IdRes.course_description);
            nameText = view.findViewById(ResourceIds.IdRes.course_name);
            actionButton = view.findViewById(ResourceIds.IdRes.course_action_button);
        }
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((HeaderDetailHolder) holder, i);
    }

    public HeaderDetailHolder createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutIds.skilllane_header_detail, parent, false);
        return new HeaderDetailHolder(view);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public void bindHolder(HeaderDetailHolder holder, int i) {
        if(info != null) {
            holder.nameText.setText(info.getName());

            // The expand label is a plus sign followed by a string resource, drawn in a fixed
            // blue.
            holder.descriptionText.setExpandLabelColor(Color.parseColor("#3498db"));
            String label = "+ " + holder.descriptionText.getContext().getResources().getString(ResourceIds.StringIds.expand_label);
            holder.descriptionText.setExpandLabel(label);
            // Html.fromHtml turns the description's markup into styled text before the expandable
            // view shows it.
            holder.descriptionText.setText(Html.fromHtml(info.getDescription()));

            final boolean purchased;

            // Checked once per bind and captured as final, so the click handler acts on the
            // library state at bind time, not at click time.
            purchased = LibraryManager.getInstance().isInLibrary(activity,
                    ContentType.SKILLLANE.getIntValue(), info.getId(),
                    ServiceLocator.getInstance().getUserManager().getCurrentUser().getProfile().getUserId());

            // Label order: an owned course gets the start label, otherwise a free course gets the
            // free-start label, otherwise the label embeds info.getPrice() between fixed text.
            if(purchased) {
                holder.actionButton.setText("เริ่มเรียน");
            } else {

                boolean isFree = info.isFree();
                if(isFree){
                    holder.actionButton.setText("เริ่มเรียนฟรี");
                } else {
                    String buttonLabel = "ชำระเงิน " + info.getPrice() + " บาท เพื่อเริ่มเรียน";
                    holder.actionButton.setText(buttonLabel);
                }
            }
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is checked again at click time; for a guest the activity is finished,
                    // then the shared shop callback shows the login dialog.
                    if(!ServiceLocator.getInstance().getUserManager().isLoggedIn()) {
                        activity.finish();
                        ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                    } else if(purchased) {

                        // Cancelable progress dialog, dismissed once openSkillLaneIfAvailable
                        // reports back, whatever the Boolean result.
                        final ProgressDialog dialog = ProgressDialog.show(activity, "",
                                activity.getString(ResourceIds.StringIds.loading), false, true);
                        LibraryManager.getInstance().openSkillLaneIfAvailable(info.getId(), info.getName(), activity,
                                AppConfigHolder.getInstance().getConfig().getStoreCode(), new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
                            @Override
                            public void onResult(Boolean open) {
                                dialog.dismiss();
                            }
                        });
                    } else {

                        // Free courses that are not in the library also take this branch, so they
                        // go through the purchase options too; onPurchased is empty.
                        PurchaseOptionsLauncher purchaseLauncher = new PurchaseOptionsLauncher(
                                new SkillLaneItem(info), activity, AppConfigHolder.getInstance().getConfig().getStoreCode()
                        ) {
                            @Override
                            public void onPurchased() {

                            }
                        };
                        purchaseLauncher.showPurchaseOptions(activity.getSupportFragmentManager());
                    }
                }
            });
        }
    }

    /**
     * Stores the course only and notifies no adapter.
     */
    public void setInfo(SkillLaneInfoServiceV4 info) {
        this.info = info;
    }
}
