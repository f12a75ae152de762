/*
 * A RecyclerView row for one shop item. It fills the text views, rating bar and cover from a
 * BannerItem, and a tap on the menu (limited to one per second) opens an ActionPopup whose chosen
 * action is sent to a ShopFeatureListener. The menu and popup handler read item, itemId and
 * issueCode, which bind sets, so bind must run before the menu is used. A tap on the whole row
 * goes to the subclass through onItemClick. When the item is not in the user's library, opening
 * the menu can also call openUrlAndCallback and send a cached free-access request through the
 * SpiceManager.
 */
package melnevex.libv3.ui.content;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.ui.custom.popup.ActionItem;
import melnevex.lib.ui.custom.popup.ActionPopup;
import melnevex.lib.ui.custom.popup.ActionType;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.callback.ShopFeatureListener;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.ActivityPlaybackListener;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.BannerItem;
import melnevex.libv3.ui.feature.MenuItemBuilder;
import melnevex.libv3.utilities.LibraryManager;

/**
 * Subclasses supply only the row-tap behaviour; everything else about binding and the menu is
 * shared here.
 */
public abstract class BookViewHolder extends RecyclerView.ViewHolder {
    private V3BookImageViewCustom coverView;

    private TextView titleView;
    private TextView descriptionView;
    private ImageView menuButton;
    private RelativeLayout menuContainer;
    private TextView subtitleView;
    private RatingBar ratingBar;
    private TextView labelView;

    private BannerItem item;
    private String itemId;
    /**
     * Elapsed-realtime milliseconds of the last accepted menu click. Starting at 0 lets the first
     * click pass the 1000 ms gate once the device has been up a second.
     */
    private long lastClickTime = 0;
    /**
     * Copied from the item's badge in bind. It is used for the library ownership check in showMenu
     * and for the library lookup of action 13. It stays empty until bind runs.
     */
    private String issueCode = "";
    private boolean enabled = true;
    private int progress = 0;


    public ImageView getCoverView() {
        return coverView;
    }

    /**
     * Passed as the index to openUrlWithListenerAndIndex when a non-primary item of action type 3
     * is chosen. It stays 0 until setMenuType is called.
     */
    private int menuType;

    private ShopFeatureListener actionListener;
    private com.octo.android.robospice.SpiceManager requestManager;
    private Context context;
    /**
     * A raw int compared against ContentType.getIntValue() to pick menu items and route actions.
     */
    private int contentType;

    /**
     * Field initializers such as clickListener and popupListener run right after super(itemView),
     * so they already exist when bindViews attaches clickListener at the end.
     */
    public BookViewHolder(View itemView, com.octo.android.robospice.SpiceManager requestManager, ShopFeatureListener actionListener, int contentType) {
        super(itemView);
        this.context = itemView.getContext();
        this.requestManager = requestManager;
        this.contentType = contentType;
        this.actionListener = actionListener;
        bindViews(itemView);
    }

    private Context getContext() {
        return context;
    }


    /**
     * Subclasses may override this for another layout, but the menu button and menu container must
     * exist, because listeners are set on both without a null check.
     */
    protected void bindViews(View itemView) {
        coverView = (V3BookImageViewCustom) itemView.findViewById(R.id.img_book_cover);
        titleView = (TextView) itemView.findViewById(R.id.txt_book_title);
        descriptionView = (TextView) itemView.findViewById(R.id.txt_description);
        subtitleView = (TextView) itemView.findViewById(R.id.txt_book_subtitle);
        ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
        menuContainer = (RelativeLayout) itemView.findViewById(R.id.menu_container);
        menuButton = (ImageView) itemView.findViewById(R.id.img_menu);
        menuButton.setOnClickListener(clickListener);
        menuContainer.setOnClickListener(clickListener);
    }

    /**
     * The title view shows the item's link URL, the description view shows its image URL and the
     * subtitle view shows its tag. The cover bitmap is loaded from getSubtitle, and the rating
     * comes from getPrice5.
     */
    public void bind(BannerItem item) {
        this.item = item;
        this.itemId = item.getTitle();
        titleView.setText(item.getLinkUrl());
        descriptionView.setText(item.getImageUrl());
        issueCode = item.getBadge();
        subtitleView.setText(item.getTag());
        ratingBar.setRating((float) item.getPrice5());

        // Hint colour codes: 1 red, 2 blue, 3 yellow, 4 green, 0 none
        if (item.getCategoryName() != null) {
            // The match is exact and case-sensitive, so "Red" falls to the else branch and gets
            // hint 0, while "red" gets 1.
            if (item.getCategoryName().equals("red")) {
                coverView.setCover(item.getCoverUrl(), 1);
            } else if (item.getCategoryName().equals("blue")) {
                coverView.setCover(item.getCoverUrl(), 2);
            } else if (item.getCategoryName().equals("yellow")) {
                coverView.setCover(item.getCoverUrl(), 3);
            } else if (item.getCategoryName().equals("green")) {
                coverView.setCover(item.getCoverUrl(), 4);
            } else {
                coverView.setCover(item.getCoverUrl(), 0);
            }
        } else {
            // When there is no category name at all, clearCover is called instead of setCover.
            coverView.clearCover();
        }
        // Dropping the old bitmap first keeps a recycled row from showing the previous item's
        // cover while Glide loads the new one.
        coverView.setImageBitmap(null);

        // DiskCacheStrategy.SOURCE keeps the downloaded source on disk, and approximate() lets
        // Glide downsample to roughly the view's size.
        Glide.with(getContext()).load(this.item.getSubtitle()).asBitmap().approximate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(coverView);

        // The listener reads the holder's item field when it fires, so it always passes whatever
        // item was bound last.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, BookViewHolder.this.item);
            }
        });
    }

    public void setRatingVisible(boolean visible) {
        if (visible) {
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, also frees the rating bar's layout space.
            ratingBar.setVisibility(View.GONE);
        }
    }


    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    private int calcDiscountPercent(int maxPrice, int minPrice) {
        // The division is integer and happens before Math.round, so maxPrice 300 and minPrice 200
        // give 10000 / 300 = 33.
        return Math.round((maxPrice - minPrice) * 100 / maxPrice);
    }

    public abstract void onItemClick(final View view, BannerItem item);

    /**
     * The user id comes from the session profile. Whether the content is already owned decides
     * both the menu items, together with item.isFree(), and the extra requests below.
     */
    private void showMenu(View v) {
        String userId = ServiceLocator.getInstance().getAuthService().getSession().getProfile().getProfileId();
        boolean hasContent = LibraryManager.getInstance().isContentAvailableOnLibrary(getContext(), contentType, issueCode, userId);

        ActionPopup popup = new ActionPopup(getContext(), 1, R.layout.action_popup_dark);
        popup.setTitleVisible(false);
        popup.setListener(popupListener);
        popup.setItems(MenuItemBuilder.buildMenuItems(getContext(), contentType, hasContent, item.isFree()));
        popup.show(v);

        // The extra steps below run only for content the user does not have in the library.
        if (!hasContent) {
            // Requires all of these: the current shop title is not the shop home string, a
            // listener exists, the user is logged in, and the type is neither DISNEYBOOK nor
            // NOVEL.
            if (!ShopStateHolder.getInstance().getCallback().getCurrentTitle().equals(getContext().getString(R.string.shop_home)) && actionListener != null && ServiceLocator.getInstance().getAuthService().isLoggedIn() && contentType != ContentType.DISNEYBOOK.getIntValue()  && contentType != ContentType.NOVEL.getIntValue()) {
                actionListener.openUrlAndCallback(itemId, popup);
            }

            if (contentType != ContentType.DISNEYBOOK.getIntValue()){
                // The badge is the same value bind stored in issueCode. No listener is passed, so
                // nothing here reacts to the result.
                requestMelnevexMeAccess(item.getBadge(), contentType, null);
            }
        }
    }

    /**
     * Routes by action type: 0 and 6 open the item, 3 opens with a popup listener, 5 opens a
     * novel, 7 to 10 and 15 share, 12 shows an alert and 13 opens playback from the library. Any
     * other type is ignored.
     */
    private ActionPopup.OnActionSelectedListener popupListener = new ActionPopup.OnActionSelectedListener() {

        @Override
        public void onActionSelected(ActionPopup popup, int position, int actionType, List<ActionItem> items) {
            switch (actionType) {
                case 0:
                case 6:
                    if (actionListener != null) {
                        // Books, novels and Disney books need a login first. Magazines and
                        // newspapers open with no login check. Any other type does nothing.
                        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
                            if (!ServiceLocator.getInstance().getAuthService().isLoggedIn()) {
                                Toast.makeText(getContext(), "Please login first.", Toast.LENGTH_SHORT).show();
                                ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                            } else {
                                actionListener.openUrl(itemId);
                            }
                        } else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
                            actionListener.openMagazine(itemId);
                        }
                    }
                    break;
                case 3:
                    if (!ServiceLocator.getInstance().getAuthService().isLoggedIn()) {
                        Toast.makeText(getContext(), getContext().getString(R.string.pls_login), Toast.LENGTH_SHORT).show();
                        ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                    } else {
                        if (actionListener != null) {
                            // A PRIMARY item calls openUrlWithListener. Any other type adds
                            // menuType as the index.
                            if (items.get(position).getType().equals(ActionType.PRIMARY)) {
                                actionListener.openUrlWithListener(itemId, popup);
                            } else {
                                actionListener.openUrlWithListenerAndIndex(itemId, popup, menuType);
                            }
                        }
                    }
                    break;
                case 5:
                    if (!ServiceLocator.getInstance().getAuthService().isLoggedIn()) {
                        Toast.makeText(getContext(), getContext().getString(R.string.pls_login), Toast.LENGTH_SHORT).show();
                        ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                    } else {
                        if (actionListener != null) {
                            actionListener.openNovel(itemId);
                        }
                    }
                    break;

                case 7:
                    if (actionListener != null) {
                        actionListener.shareFacebook(item);
                    }
                    break;

                case 8:
                    if (actionListener != null) {
                        actionListener.shareTwitter(item);
                    }

                    break;
                case 9:
                    if (actionListener != null) {
                        actionListener.shareEmail(item);
                    }
                    break;
                case 10:
                    if (actionListener != null) {
                        actionListener.shareSms(item);
                    }
                    break;
                case 15:
                    if (actionListener != null) {
                        actionListener.shareLine(item);
                    }
                    break;
                case 12:
                    ShopStateHolder.getInstance().getCallback().showAlert(getContext().getResources().getString(R.string.dialog_alert_title), getContext().getString(R.string.ok));
                    break;
                case 13:
                    // The user id here comes from ApiFactory. If no record matches issueCode, an
                    // alert is shown instead of the playback dialog.
                    UserLibraryInfo libraryInfo = OrmUserLibraryDatabaseManager.getInstance(getContext(), ApiFactory.getInstance().getService().getUserId()).getUserLibraryInfoByIssueCode(issueCode);
                    if (libraryInfo != null) {
                        ActivityPlaybackListener playbackListener = new ActivityPlaybackListener(BookViewHolder.this.getContext());
                        playbackListener.setCanceledOnTouchOutside(false);
                        libraryInfo.setIsFromActionPoint(true);
                        playbackListener.show(FragmentTabs.instance, libraryInfo, libraryInfo.isMatureContent());
                    } else {
                        ShopStateHolder.getInstance().getCallback().showAlert(getContext().getString(R.string.dialog_alert_title), getContext().getString(R.string.ok));
                    }
                    break;
            }

        }
    };

    /**
     * Clicks less than 1000 ms after the last accepted one are dropped. A tap on the container
     * anchors the popup to the menu button rather than to the container.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                lastClickTime = SystemClock.elapsedRealtime();
                if (v.getId() == R.id.img_menu) {
                    showMenu(v);
                } else if (v.getId() == R.id.menu_container) {
                    showMenu(menuButton);
                }
            }
        }
    };

    /**
     * Does nothing unless the app mode equals the single-mode string. Books and novels use the
     * book-specific request. The cache key appends the issue code, so each issue's answer is
     * cached separately for the default duration. FragmentTabs.instance must already be set.
     */
    public void requestMelnevexMeAccess(String issueCode, int contentType, com.octo.android.robospice.request.listener.RequestListener<ObMeFreeRequestResult> listener) {
        Resources res = FragmentTabs.instance.getResources();
        if (res.getString(R.string.app_singlemode).equals(AppConfig.appMode)) {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest recommendRequest;
            if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
                recommendRequest = ObServiceContext.getInstance().requestMelnevexMeFreeForBook(issueCode, AppConfig.appMode);
            } else {
                recommendRequest = ObServiceContext.getInstance().requestGetMelnevexMeFree(issueCode, AppConfig.appMode);
            }

            requestManager.execute(recommendRequest, "key_is_can_jump_to_melnevex_me" + issueCode, AppConfig.CacheDuration.DEFAULT, listener);
        }
    }
}
