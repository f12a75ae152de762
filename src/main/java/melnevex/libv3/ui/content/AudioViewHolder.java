/*
 * Binds an audiobook cell in the shop list, reusing the base content cell for title, cover and
 * menu wiring while adding a sample icon and its own popup menu. bind copies the cell's fields
 * into an AudioBookInfo that every tap and menu path then passes on, so bind must run before the
 * user can tap. Taps on the sample icon or the cell go to the ContentActionListener or the shop
 * callback. showMenu builds a fixed set of action items whose ids menuListener maps to listener
 * calls. The ContentActionListener must be set before the cell can be tapped, since the tap paths
 * call it directly.
 */
package melnevex.libv3.ui.content;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.ui.custom.popup.ActionItem;
import melnevex.lib.ui.custom.popup.ActionPopup;
import melnevex.lib.ui.custom.popup.ActionType;
import melnevex.libv3.R;
import melnevex.libv3.ui.action.listener.ContentActionListener;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.feature.BannerItem;
import melnevex.libv3.ui.content.cell.SelectableCell;
import melnevex.libv3.utilities.LibraryManager;

public class AudioViewHolder extends ContentViewHolder{

    /**
     * Sample indicator icon over the cover, assigned in bindViews, which the base constructor
     * calls; having no initializer, it keeps that value after the base constructor returns.
     */
    private ImageView coverImage;
    private SelectableCell featureCell;
    /**
     * Rebuilt on every bind from the bound cell and shared by the tap, menu and action paths, so
     * they all act on the currently bound item.
     */
    private AudioBookInfo audioBookInfo;


    /**
     * Lets the owner learn which adapter position started playback; it is reported from the Play
     * menu action.
     */
    public interface IndexListener {
        void onIndexChanged(int position);
    }

    private IndexListener indexListener;
    private ContentActionListener actionListener;
    /**
     * Set from the activity only after the base constructor returns; the bindViews and
     * createClickListener overrides run before that and don't read it.
     */
    private Context context;

    public AudioViewHolder(View itemView, FragmentActivity activity, SpiceManager spiceManager, ContentType contentType) {
        super(itemView, activity, spiceManager, contentType);

        context = activity;

    }

    public void setIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    public void setActionListener(ContentActionListener actionListener) {
        this.actionListener = actionListener;
    }


    @Override
    public void bind(BannerItem bannerItem) {
        // The cast assumes only SelectableCell items are bound to this holder; any other
        // BannerItem throws ClassCastException.
        featureCell = (SelectableCell) bannerItem;
        audioBookInfo = new AudioBookInfo();
        // The badge carries the numeric id; a null or non-numeric badge makes parseInt throw and
        // aborts the bind.
        audioBookInfo.setId(Integer.parseInt(featureCell.getBadge()));
        // Fields are read across, matching how the base bind reads the same item: title becomes
        // the link URL (the base content id), image URL the author name, link URL the title (the
        // base title text), and subtitle the image URL (the base cover image).
        audioBookInfo.setLinkUrl(bannerItem.getTitle());
        audioBookInfo.setAuthorName(featureCell.getImageUrl());
        audioBookInfo.setTitle(featureCell.getLinkUrl());
        audioBookInfo.setImageUrl(featureCell.getSubtitle());
        // The cell's selection state marks the sample that is currently active.
        audioBookInfo.setActiveSample(featureCell.isSelected());


        // Tapping the sample icon hands the current item and the whole cell view to onSampleClick.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                actionListener.onSampleClick(audioBookInfo, itemView);
            }
        });

        if (audioBookInfo!= null)
            if (audioBookInfo.isActiveSample()){
                coverImage.setVisibility(View.VISIBLE);
                cover.setAlpha(0.5f);
            }else {
                coverImage.setVisibility(View.GONE);
                cover.setAlpha(1.0f);
            }

        // Called last, so the base bind fills title, info and cover and then calls showBadge,
        // which this class overrides.
        super.bind(bannerItem);
    }

    @Override
    protected View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the active sample the sample callback runs first and the content page still
                // opens, so one tap does both.
                if (featureCell.isSelected())
                    actionListener.onSampleClick(audioBookInfo, v);

                // Opens the audio content page with the link URL (the cell's title) and the
                // display title taken in bind.
                ShopStateHolder.getInstance().getCallback().openContent(ContentType.AUDIO.getIntValue(), audioBookInfo.getLinkUrl(), audioBookInfo.getTitle(), audioBookInfo);
            }
        };
    }

    @Override
    public ImageView getCoverView() {
        return cover;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        coverImage = (ImageView) view.findViewById(R.id.sampleIcon);
    }

    @Override
    protected void showBadge() {
        this.cover.setBadge("Audio", 2);
    }

    @Override
    protected void showMenu(final View anchorView) {

        final ActionItem headerItem = new ActionItem(-1, context.getResources().getString(R.string.str_more_action), context.getResources().getDrawable(R.drawable.ic_more_line));
        // The play label reflects whether this item's sample is the active one.
        final ActionItem playItem = new ActionItem(0, (audioBookInfo.isActiveSample() ? ActionType.LABEL_PLAYING : ActionType.LABEL_PLAY), context.getResources().getDrawable(R.drawable.ic_play2));
        final ActionItem buyItem;
        // Three buy labels share id 3, so menuListener handles them in one branch: a read label in
        // the library screen state, buy for a logged-in session, and login-to-buy for a guest.
        if (ShopStateHolder.getInstance().getCallback().getCurrentState().equals(context.getResources().getString(R.string.fu_state_library))) {
            buyItem = new ActionItem(3, context.getString(R.string.button_read), context.getResources().getDrawable(R.drawable.ic_buy_large1));
        } else if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
            buyItem = new ActionItem(3, ActionType.LABEL_BUY, context.getResources().getDrawable(R.drawable.ic_buy_large1));
        } else {
            buyItem = new ActionItem(3, ActionType.LABEL_LOGIN_TO_BUY, context.getResources().getDrawable(R.drawable.ic_buy_large1));
        }


        final ActionItem moreItem = new ActionItem(1, context.getString(R.string.more_label), context.getResources().getDrawable(R.drawable.ic_more_line_white));

        final ActionItem addToLibraryItem;
        // Content already in the current user's library gets id 14 (move to shelf), other content
        // id 5 (add to shelf); menuListener dispatches on these ids, so they must change together.
        if (LibraryManager.getInstance().isContentAvailableOnLibrary(context, ContentType.AUDIO.getIntValue(), audioBookInfo.getLinkId(), ServiceLocator.getInstance().getSession().getUser().getProfile().getUserId())){
            addToLibraryItem = new ActionItem(14, ActionType.LABEL_MOVE_TO_SHELF, context.getResources().getDrawable(R.drawable.ic_add_to_shelf2));
        }else {
            addToLibraryItem = new ActionItem(5, ActionType.LABEL_ADD_TO_SHELF, context.getResources().getDrawable(R.drawable.ic_add_to_shelf2));
        }

        final ActionItem authorItem = new ActionItem(7, ActionType.LABEL_ARTIST, context.getResources().getDrawable(R.drawable.ic_artist_line));
        final ActionItem shareItem = new ActionItem(8, ActionType.LABEL_SHARE, context.getResources().getDrawable(R.drawable.ic_share_line1));
        final ActionItem wishItem = new ActionItem(9, ActionType.LABEL_WISHLIST, context.getResources().getDrawable(R.drawable.ic_wishlist_line1));
        final ActionItem followItem = new ActionItem(10, ActionType.LABEL_FOLLOW, context.getResources().getDrawable(R.drawable.ic_follow_line));
        final ActionItem reviewItem = new ActionItem(15, context.getString(R.string.fy_action_write_review), context.getResources().getDrawable(R.drawable.ic_review_line));

        // The header and secondary actions go into the More item's sub-list, leaving four items at
        // the top level.
        List<ActionItem> moreItems = new ArrayList<ActionItem>();
        moreItems.add(headerItem);
        moreItems.add(authorItem);
        moreItems.add(shareItem);
        moreItems.add(wishItem);
        moreItems.add(followItem);
        moreItems.add(reviewItem);
        moreItem.setSubItems(moreItems);

        List<ActionItem> items = new ArrayList<ActionItem>();

        ActionPopup ActionPopup = new ActionPopup(context, 1, R.layout.ob_se_novel_horizontal_action_popup);
        ActionPopup.setDismissible(false);
        ActionPopup.setActionListener(menuListener);
        items.add(addToLibraryItem);
        items.add(playItem);
        items.add(buyItem);
        // Outside the library state the listener receives the popup, with the item's link URL,
        // before the popup is shown.
        if (!ShopStateHolder.getInstance().getCallback().getCurrentState().equals(context.getResources().getString(R.string.fu_state_library)))
            actionListener.onBookHashTagClick(audioBookInfo.getLinkUrl(),ActionPopup);
        items.add(moreItem);

        ActionPopup.setItems(items);
        ActionPopup.show(anchorView);
    }



    /**
     * Maps menu action ids to ContentActionListener calls; the ids must match those assigned in
     * showMenu. Only the play and buy branches read the adapter position.
     */
    private ActionPopup.ActionListener menuListener = new ActionPopup.ActionListener() {

        @Override
        public void onActionSelected(ActionPopup ActionPopup, int pos, int actionId, List<ActionItem> items) {

            if (actionId == 0) {
                if (actionListener != null) {

                    // The index listener gets the adapter position before playback starts, so the
                    // owner knows which row is playing.
                    if (indexListener != null)
                        indexListener.onIndexChanged(position);

                    actionListener.onSampleClick(audioBookInfo);
                }
            } else if (actionId == 3) {
                // Guests are sent to the login dialog and the purchase stops here. Because of this
                // early return, the login-to-buy branch below runs only if the session logged in
                // after the menu was built.
                if (!ServiceLocator.getInstance().getSession().isLoggedIn()) {
                    Toast.makeText(context, context.getResources().getString(R.string.fc_notification_login_broadcast), Toast.LENGTH_SHORT).show();
                    ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                    return;
                }

                if (actionListener != null) {

                    // Dispatch follows the label the item was built with, not the current session
                    // state.
                    if (items.get(pos).getTitle().equals(ActionType.LABEL_LOGIN_TO_BUY))
                        actionListener.onPopularWeekClick(audioBookInfo.getLinkUrl(), ActionPopup);
                    else
                        actionListener.onAudioHashTagClick(audioBookInfo.getLinkUrl(),ActionPopup,position);
                }
            } else if (actionId == 5) {

                // Adding to the shelf also requires a login.
                if (!ServiceLocator.getInstance().getSession().isLoggedIn()) {
                    Toast.makeText(context, context.getResources().getString(R.string.fc_notification_login_broadcast), Toast.LENGTH_SHORT).show();
                    ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                    return;
                }

                if (actionListener != null) {
                    actionListener.onFreeClick(audioBookInfo);
                }
            } else if (actionId == 7) {
                if (actionListener != null) {
                    actionListener.onMostPopularClick(audioBookInfo,audioBookInfo.getAuthorName());
                }
            } else if (actionId == 8) {
                if (actionListener != null) {
                    actionListener.onNewContentClick(audioBookInfo);
                }
            } else if (actionId == 9) {
                if (actionListener != null) {
                    actionListener.onRecentPopularClick(audioBookInfo);
                }
            } else if (actionId == 10) {
                if (actionListener != null) {
                    actionListener.onFeatureAudioBookClick(audioBookInfo);
                }
            } else if (actionId == 15) {
                if (actionListener != null) {
                    actionListener.onFeatureMembersClick(audioBookInfo);
                }
            } else if (actionId == 11) {
                if (actionListener != null) {
                    actionListener.onItemLongClick(audioBookInfo);
                }
            } else if (actionId == 12) {
                ShopStateHolder.getInstance().getCallback().showAlert(context.getResources().getString(R.string.transfer_title), context.getString(R.string.audio_transfer_message));
            } else if (actionId == 14) {
                actionListener.onPlayClick(audioBookInfo);
            }

        }


    };

    /**
     * Returns the audio listener, so base-class code that asks for the menu listener gets the same
     * id mapping this showMenu installs.
     */
    @Override
    protected ActionPopup.ActionListener getMenuListener() {
        return menuListener;
    }
}
