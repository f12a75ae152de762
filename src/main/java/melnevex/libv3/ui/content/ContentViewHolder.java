/*
 * Binds one shop content cell in a RecyclerView and routes its taps. A tap on the cell opens the
 * item's link, and the menu button or area opens an action popup whose selections go to a
 * ShopActionListener by action id. The constructor calls the overridable createClickListener and
 * bindViews, so subclasses hook in before their own constructor body runs. bind stores the
 * BannerItem that later clicks, the badge and the menu read, so it must run before any tap. For
 * content not yet in the user's library, opening the menu may also pass the popup to the listener
 * and send a cached free-content request when the app language code matches the English code
 * resource.
 */
package melnevex.libv3.ui.content;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import melnevex.lib.config.AppConfig.CacheDuration;
import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.ui.custom.popup.ActionItem;
import melnevex.lib.ui.custom.popup.ActionPopup;
import melnevex.lib.ui.custom.popup.ActionType;
import melnevex.lib.ui.listener.BaseClickListener;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.callback.ShopActionListener;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.ActivityPlaybackListener;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.BannerItem;
import melnevex.libv3.ui.feature.MenuItemBuilder;
import melnevex.libv3.utilities.LibraryManager;
import melnevex.libv3.utilities.ShopLinkHandler;

public class ContentViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView tagView;
    private TextView infoView;
    private RatingBar ratingBar;
    /**
     * Protected so subclasses can badge, dim or return the cover.
     */
    protected V3BookImageViewCustom cover;
    private ShopActionListener listener;
    private Context context;
    private ContentType contentType;
    private SpiceManager spiceManager;
    /**
     * Null until the first bind; every click path reads it.
     */
    private BannerItem item;
    private RelativeLayout menuLayout;

    protected View itemView;
    /**
     * Set through setPosition and passed to the buy callback; subclasses also report it to their
     * index listener.
     */
    protected int position;
    /**
     * Taken from the item's title in bind and passed as the id to the ShopActionListener calls.
     */
    private String contentId;
    private View menuButton;
    private FragmentActivity activity;

    public ContentViewHolder(View itemView, FragmentActivity activity, SpiceManager spiceManager, ContentType contentType) {
        super(itemView);
        this.itemView = itemView;
        // Subclass fields aren't initialised yet at this point, so overrides of
        // createClickListener must read them only inside the listener. This class's own
        // itemClickListener is already set, because field initialisers run right after super().
        this.itemView.setOnClickListener(createClickListener());
        this.context = itemView.getContext();
        this.spiceManager = spiceManager;
        this.contentType = contentType;
        this.activity = activity;

        // bindViews is overridable, so views a subclass finds here are ready before the subclass
        // constructor body runs.
        bindViews(itemView);
    }

    protected View.OnClickListener createClickListener() {
        return itemClickListener;
    }

    public void setListener(ShopActionListener listener) {
        this.listener = listener;
    }

    protected void bindViews(View view) {
        cover = (V3BookImageViewCustom) view.findViewById(R.id.cover);
        titleView = (TextView) view.findViewById(R.id.title);
        tagView = (TextView) view.findViewById(R.id.tag);
        infoView = (TextView) view.findViewById(R.id.info);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        menuLayout = (RelativeLayout) view.findViewById(R.id.menuLayout);
        menuButton = view.findViewById(R.id.menuButton);
    }

    public void bind(BannerItem item) {
        // Both menu listeners are re-attached on every bind and share one listener.
        menuButton.setOnClickListener(menuClickListener);
        menuLayout.setOnClickListener(menuClickListener);
        // The item's own content type replaces the one passed to the constructor, so menu items
        // and free-content requests follow the bound item.
        this.contentType = item.getContentType();
        this.item = item;
        this.contentId = this.item.getTitle();
        this.titleView.setText(this.item.getLinkUrl());
        // The tag line is always hidden; the info line shows the item's tag text.
        this.tagView.setVisibility(View.GONE);
        this.infoView.setText(this.item.getTag());

        // Clears the recycled cover so the previous item's image doesn't show while Glide loads
        // the new one.
        cover.setImageBitmap(null);

        // The subtitle is the cover image URL; SOURCE caches the original download, and fade_in
        // animates the image as it appears.
        Glide.with(context).load(this.item.getSubtitle()).asBitmap().fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(cover);

        showBadge();

    }

    public ImageView getCoverView() {
        return cover;
    }

    protected void showBadge() {
        // Category name picks the badge style: red 1, blue 2, yellow 3, green 4, any other name 0,
        // each labelled with the item's cover URL string. For example "green" gives
        // setBadge(coverUrl, 4). Matching is case-sensitive, and a null category clears the badge
        // so a recycled cell loses the old one.
        if (item.getCategoryName() != null)
            if (item.getCategoryName().equals("red")) {
                cover.setBadge(item.getCoverUrl(), 1);
            } else if (item.getCategoryName().equals("blue")) {
                cover.setBadge(item.getCoverUrl(), 2);
            } else if (item.getCategoryName().equals("yellow")) {
                cover.setBadge(item.getCoverUrl(), 3);
            } else if (item.getCategoryName().equals("green")) {
                cover.setBadge(item.getCoverUrl(), 4);
            } else {
                cover.setBadge(item.getCoverUrl(), 0);
            }
        else
            cover.clearBadge();
    }

    public void setRatingVisible(boolean visible) {
        if (visible) ratingBar.setVisibility(View.VISIBLE);
        else ratingBar.setVisibility(View.GONE);
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Opens the bound item's link using its title, with the widget list title string as the screen
     * title and the item's visibility flag passed through.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShopLinkHandler.openLink(item.getTitle(), context.getResources().getString(R.string.widget_list_title), null, 0, activity, spiceManager, contentType.getIntValue(), item.isVisible());
        }
    };

    /**
     * The button and the surrounding layout both open the same menu, anchored on the button either
     * way so the popup appears in one place.
     */
    private BaseClickListener menuClickListener = new BaseClickListener() {
        @Override
        public void onViewClicked(View v) {
            if (v.getId() == R.id.menuButton) {
                showMenu(v);
            } else if (v.getId() == R.id.menuLayout) {
                showMenu(menuButton);
            }
        }
    };

    protected void showMenu(final View anchorView) {
        // Library membership is looked up by the item's badge and the current user's profile id;
        // the result shapes the menu items and decides whether the shelf step runs.
        final boolean isExistingContent = LibraryManager.getInstance().isContentAvailableOnLibrary(context, contentType.getIntValue(), item.getBadge(), ServiceLocator.getInstance().getSession().getUser().getProfile().getUserId());

        ActionPopup ActionPopup = new ActionPopup(context, 1, R.layout.ob_se_novel_horizontal_action_popup);
        ActionPopup.setDismissible(false);
        ActionPopup.setActionListener(getMenuListener());

        List<ActionItem> items = MenuItemBuilder.buildMenuItems(context, contentType.getIntValue(), isExistingContent, item.isFree());
        ActionPopup.setItems(items);
        ActionPopup.show(anchorView);


        // Runs after the popup is shown, so the listener receives a popup that is already on
        // screen.
        addToShelfIfNeeded(ActionPopup, isExistingContent);
    }

    protected void addToShelfIfNeeded(ActionPopup ActionPopup, boolean isExistingContent) {
        // Applies only to content not yet in the library. Outside the library screen, a logged-in
        // user with a listener gets the popup passed on, except for Disney books and novels. Then,
        // for every type but Disney books, a free-content request runs whatever the screen state
        // or login.
        if (!isExistingContent) {
            if (!ShopStateHolder.getInstance().getCallback().getCurrentState().equals(context.getResources().getString(R.string.fu_state_library))) {
                if (listener != null && ServiceLocator.getInstance().getSession().isLoggedIn() && contentType != ContentType.DISNEYBOOK && contentType != ContentType.NOVEL)
                    listener.openUrlAndCallback(contentId, ActionPopup);
            }
            if (contentType != ContentType.DISNEYBOOK)
                requestFreeContent(item.getBadge(), contentType.getIntValue(), null);
        }
    }

    protected ActionPopup.ActionListener getMenuListener() {
        return menuItemListener;
    }


    /**
     * Maps action ids to ShopActionListener calls, mostly passing contentId; the buy and add ids,
     * and the open ids for book types, check the login first.
     */
    private ActionPopup.ActionListener menuItemListener = new ActionPopup.ActionListener() {

        @Override
        public void onActionSelected(ActionPopup ActionPopup, int pos, int actionId, List<ActionItem> items) {
            // Ids 0 and 6 both open the item. Books, novels and Disney books need a login and use
            // openUrl; magazines and newspapers open without a login check; other types do
            // nothing.
            if (actionId == 0 || actionId == 6) {
                if (listener != null) {
                    if (contentType == ContentType.BOOK || contentType == ContentType.NOVEL || contentType == ContentType.DISNEYBOOK) {
                        if (!ServiceLocator.getInstance().getSession().isLoggedIn()) {
                            Toast.makeText(context, "Please login first.", Toast.LENGTH_SHORT).show();
                            ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                            return;
                        }
                        listener.openUrl(contentId);
                    } else if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
                        listener.openMagazine(contentId);
                    }
                }
            } else if (actionId == 3) {
                if (!ServiceLocator.getInstance().getSession().isLoggedIn()) {
                    Toast.makeText(context, context.getResources().getString(R.string.fc_notification_login_broadcast), Toast.LENGTH_SHORT).show();
                    ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                    return;
                }

                if (listener != null) {

                    // The login-to-buy label takes the path without the row index; any other buy
                    // label also passes position.
                    if (items.get(pos).getTitle().equals(ActionType.LABEL_LOGIN_TO_BUY))
                        listener.openUrlWithListener(contentId, ActionPopup);
                    else
                        listener.openUrlWithListenerAndIndex(contentId, ActionPopup, position);
                }
            } else if (actionId == 5) {

                if (!ServiceLocator.getInstance().getSession().isLoggedIn()) {
                    Toast.makeText(context, context.getResources().getString(R.string.fc_notification_login_broadcast), Toast.LENGTH_SHORT).show();
                    ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                    return;
                }

                if (listener != null) {
                    listener.openNovel(contentId);
                }
            } else if (actionId == 7) {
                if (listener != null) {
                    listener.openNewspaper(contentId);
                }
            } else if (actionId == 8) {
                if (listener != null) {
                    listener.openPromotion(contentId);
                }
            } else if (actionId == 9) {
                if (listener != null) {
                    listener.openCategory(contentId);
                }
            } else if (actionId == 10) {
                if (listener != null) {
                    listener.openCollection(contentId);
                }
            } else if (actionId == 15) {
                if (listener != null) {
                    listener.openSearch(contentId);
                }
            } else if (actionId == 12) {
                ShopStateHolder.getInstance().getCallback().showAlert(context.getResources().getString(R.string.transfer_title), context.getResources().getString(R.string.transfer_message));
            } else if (actionId == 13) {
                // Looks the item up in the local library database, using its badge as the issue
                // code, under the ApiFactory user.
                UserLibraryInfo entry = OrmUserLibraryDatabaseManager.getInstance(context, ApiFactory.getInstance().getUser().getUserId()).getUserLibraryInfoByIssueCode(item.getBadge());
                if (entry != null) {
                    // A found entry is marked as opened from the action point and played in a
                    // dialog on the tabs activity, passing its mature flag. A missing entry shows
                    // the same transfer alert as id 12.
                    ActivityPlaybackListener activityPlaybackDialog = new ActivityPlaybackListener(context);
                    activityPlaybackDialog.setCanceledOnTouchOutside(false);
                    entry.setIsFromActionPoint(true);
                    activityPlaybackDialog.open(FragmentTabs.instance, entry, entry.isMatureContent());
                } else {
                    ShopStateHolder.getInstance().getCallback().showAlert(context.getResources().getString(R.string.transfer_title), context.getResources().getString(R.string.transfer_message));
                }
            }

        }
    };

    /**
     * Runs only when the app language code equals the English code resource; otherwise nothing is
     * sent and requestListener is never called.
     */
    public void requestFreeContent(final String contentId, final int contentType, final com.octo.android.robospice.request.listener.RequestListener<ObMeFreeRequestResult> requestListener) {
        if (FragmentTabs.instance.getResources().getString(R.string.en_code_en).equals(AppConfig.LANGUAGE_CODE)) {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request;
            // Books and novels use the book-specific request; every other type uses the general
            // one.
            if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
                request = ObServiceContext.getInstance().requestMelnevexMeFreeForBook(contentId, AppConfig.LANGUAGE_CODE);
            } else {
                request = ObServiceContext.getInstance().requestGetMelnevexMeFree(contentId, AppConfig.LANGUAGE_CODE);
            }

            // The cache key includes the content id, so each item has its own cached answer.
            // requestListener may be null, as addToShelfIfNeeded passes it.
            spiceManager.execute(request, "key_is_can_jump_to_melnevex_me" + contentId, CacheDuration.CACHE_FIRST, requestListener);
        }
    }
}
