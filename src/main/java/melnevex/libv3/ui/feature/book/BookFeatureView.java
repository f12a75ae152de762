/*
 * Item view for one banner entry in a feature list. bind copies a BannerItem's fields into the
 * cover, title, price and rating views and loads the cover bitmap with Glide. A click on the menu
 * button or container, at most once per second, shows an ActionPopup whose items depend on content
 * type and library ownership. The chosen action is routed by id to the ShopActionListener or to
 * login, alert and playback dialogs. When the item is not in the user's library, opening the menu
 * can also prefetch a URL and request the item's free status.
 */
package melnevex.libv3.ui.feature.book;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ui.custom.popup.ActionItem;
import melnevex.lib.ui.custom.popup.ActionPopup;
import melnevex.lib.ui.custom.popup.ActionType;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.ShopActionListener;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.BaseItemView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.ActivityPlaybackListener;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.BannerItem;
import melnevex.libv3.ui.feature.MenuItemBuilder;
import melnevex.libv3.utilities.LibraryManager;

public class BookFeatureView extends BaseItemView<BannerItem> {

    /**
     * Called when menu clicked
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Clicks less than 1000 ms after the last accepted click are ignored. Example:
            // accepted at 5000 ms, a click at 5600 is dropped and one at 6100 is accepted.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            } else {
                lastClickTime = SystemClock.elapsedRealtime();

                if (view.getId() == ResourceIds.IdRes.ld) {
                    showMenu(view);
                } else if (view.getId() == ResourceIds.IdRes.nm) {
                    // A click on the container opens the popup anchored to the menu button, not to
                    // the container.
                    showMenu(viewHolder.menuButton);
                }
            }
        }
    };

    /**
     * Only accepted clicks update this, so a stream of fast clicks cannot keep postponing the next
     * accepted one.
     */
    private long lastClickTime = 0;
    private ViewHolder viewHolder;
    private BannerItem item;
    private int contentTypeValue;
    private SpiceManager spiceManager;
    private ShopActionListener callback;
    private int listPosition;
    /**
     * Set in bind from the item's badge; used for the library check, the free-status request and
     * the database lookup for action 13.
     */
    private String productCode = "";
    private boolean showAction = true;

    /**
     * Action Listener
     */
    private ActionPopup.ActionListener menuListener = new ActionPopup.ActionListener() {
        @Override
        public void onActionSelected(ActionPopup actionPopup, int anchorViewId, int actionId, List<ActionItem> list) {
            // Action 0 or 6 opens by content type: book, novel and DISNEYBOOK require login, while
            // magazine and newspaper open directly. Other types do nothing.
            if (actionId == 0 || actionId == 6) {
                if (callback != null) {
                    if (contentTypeValue == ContentType.BOOK.getIntValue()
                            || contentTypeValue == ContentType.NOVEL.getIntValue()
                            || contentTypeValue == ContentType.DISNEYBOOK.getIntValue()) {
                        if (!ServiceLocator.getInstance().getAccount().isLoggedIn()) {
                            Toast.makeText(getContext(), "Please login first.", Toast.LENGTH_SHORT).show();
                            // Not logged in: after the toast, the shared shop callback opens the
                            // login dialog instead of opening the item.
                            ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                        } else {
                            callback.openUrl(currentCode);
                        }
                    } else if (contentTypeValue == ContentType.MAGAZINE.getIntValue()
                            || contentTypeValue == ContentType.NEWSPAPER.getIntValue()) {
                        callback.openMagazine(currentCode);
                    }
                }
            } else if (actionId == 3) {
                if (!ServiceLocator.getInstance().getAccount().isLoggedIn()) {
                    Toast.makeText(getContext(), getResources().getString(ResourceIds.StringIds.fb), Toast.LENGTH_SHORT).show();
                    ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                } else {
                    if (callback != null) {
                        // anchorViewId is used as the index into the popup's item list; a title
                        // equal to ActionType.DEFAULT_TITLE opens without the list position.
                        String actionTitle = list.get(anchorViewId).getTitle();
                        if (actionTitle.equals(ActionType.DEFAULT_TITLE)) {
                            callback.openUrlWithListener(currentCode, actionPopup);
                        } else {
                            callback.openUrlWithListenerAndIndex(currentCode, actionPopup, listPosition);
                        }
                    }
                }
            } else if (actionId == 1) {
                // nothing to do for this action
            } else if (actionId == 5) {
                if (!ServiceLocator.getInstance().getAccount().isLoggedIn()) {
                    Toast.makeText(getContext(), getResources().getString(ResourceIds.StringIds.fb), Toast.LENGTH_SHORT).show();
                    ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                } else {
                    if (callback != null) {
                        callback.openNovel(currentCode);
                    }
                }
            } else if (actionId == 7) {
                if (callback != null) {
                    callback.openNewspaper(currentCode);
                }
            } else if (actionId == 8) {
                if (callback != null) {
                    callback.openPromotion(currentCode);
                }
            } else if (actionId == 9) {
                if (callback != null) {
                    callback.openCategory(currentCode);
                }
            } else if (actionId == 10) {
                if (callback != null) {
                    callback.openCollection(currentCode);
                }
            } else if (actionId == 15) {
                if (callback != null) {
                    callback.openSearch(currentCode);
                }
            } else if (actionId == 12) {
                ShopStateHolder.getInstance().getCallback().showAlert(BookFeatureView.this.getContext().getResources().getString(ResourceIds.StringIds.sx), BookFeatureView.this.getResources().getString(ResourceIds.StringIds.H));
            } else if (actionId == 13) {
                UserLibraryInfo libraryInfo = null;

                // Looks up the product in the library database of the current session's user.
                OrmUserLibraryDatabaseManager dbManager = OrmUserLibraryDatabaseManager.getInstance(BookFeatureView.this.getContext(), ApiFactory.getInstance().getSession().getUserId());
                libraryInfo = dbManager.getUserLibraryInfoByIssueCode(productCode);

                if (libraryInfo != null) {
                    // The item is marked as opened from an action point before playback is shown.
                    ActivityPlaybackListener playbackDialog = new ActivityPlaybackListener(BookFeatureView.this.getContext());
                    playbackDialog.setCanceledOnTouchOutside(false);
                    libraryInfo.setIsFromActionPoint(true);
                    playbackDialog.showLibraryItem(FragmentTabs.instance, libraryInfo, libraryInfo.isMatureContent());
                } else {
                    // No library entry for this product gives the same alert as action 12.
                    ShopStateHolder.getInstance().getCallback().showAlert(BookFeatureView.this.getResources().getString(ResourceIds.StringIds.sx), BookFeatureView.this.getResources().getString(ResourceIds.StringIds.H));
                }
            }
        }
    };


    public BookFeatureView(Context context, SpiceManager spiceManager, ShopActionListener callback, int contentType) {
        super(context);
        this.spiceManager = spiceManager;
        this.contentTypeValue = contentType;
        this.callback = callback;

        // The layout is inflated into this view before initViews, since initViews finds the child
        // views by id.
        LayoutInflater infater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infater.inflate(getLayoutResId(), this, true);
        initViews();
    }

    protected int getLayoutResId() {
        return ResourceIds.LayoutIds.gs;
    }

    @Override
    protected void initViews() {
        // On the first call from the constructor the holder is empty, so all child views are
        // looked up. Later calls reuse the holder stored as the tag.
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.cover = (V3BookImageViewCustom) findViewById(ResourceIds.IdRes.iY);
            viewHolder.titleText = (TextView) findViewById(ResourceIds.IdRes.Cz);
            viewHolder.authorText = (TextView) findViewById(ResourceIds.IdRes.Eg);
            viewHolder.priceText = (TextView) findViewById(ResourceIds.IdRes.Eq);
            viewHolder.ratingBar = (RatingBar) findViewById(ResourceIds.IdRes.tv);
            viewHolder.container = (RelativeLayout) findViewById(ResourceIds.IdRes.nm);
            viewHolder.menuButton = (ImageView) findViewById(ResourceIds.IdRes.ld);
        } else {
            viewHolder = (ViewHolder) getTag();
        }

        // Both the menu button and the container share one listener, which tells them apart by
        // view id.
        viewHolder.menuButton.setOnClickListener(clickListener);
        viewHolder.container.setOnClickListener(clickListener);
    }

    /**
     * Bind data
     */
    @Override
    public void bind(BannerItem item) {
        // The item's fields fill slots by interface name: the title becomes currentCode, the link
        // URL is shown as the title text and the badge becomes productCode.
        this.item = item;
        this.currentCode = this.item.getTitle();
        viewHolder.titleText.setText(this.item.getLinkUrl());
        viewHolder.authorText.setVisibility(View.GONE);
        productCode = this.item.getBadge();

        // Price text with saved discount
        viewHolder.priceText.setText(this.item.getTag());

        // getPrice5 drives the rating. setLoading can hide the bar.
        viewHolder.ratingBar.setRating((float) item.getPrice5());

        // Names "red", "blue", "yellow" and "green" map to highlight 1 to 4; any other non-null
        // name gives 0, and null clears the highlight. Example: FeatureBookInfoAdapter returns "no
        // highlightColor", so it gets highlight 0.
        if (this.item.getCategoryName() != null) {
            if (this.item.getCategoryName().equals("red")) {
                viewHolder.cover.setHighlight(this.item.getCoverUrl(), 1);
            } else if (this.item.getCategoryName().equals("blue")) {
                viewHolder.cover.setHighlight(this.item.getCoverUrl(), 2);
            } else if (this.item.getCategoryName().equals("yellow")) {
                viewHolder.cover.setHighlight(this.item.getCoverUrl(), 3);
            } else if (this.item.getCategoryName().equals("green")) {
                viewHolder.cover.setHighlight(this.item.getCoverUrl(), 4);
            } else {
                viewHolder.cover.setHighlight(this.item.getCoverUrl(), 0);
            }
        } else {
            viewHolder.cover.clearHighlight();
        }

        // Clears any earlier bitmap first, so a reused view does not show the old cover while
        // Glide loads the new one from getSubtitle.
        viewHolder.cover.setImageBitmap(null);
        // Request image with Glide
        Glide.with(getContext())
                .load(this.item.getSubtitle())
                .asBitmap()
                .approximate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .animate(android.R.anim.fade_in)
                .into(viewHolder.cover);
    }

    public void setLoading(boolean isComplete) {
        // Shows the rating bar when isComplete is true and hides it otherwise.
        if (isComplete) {
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ratingBar.setVisibility(View.GONE);
        }
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    private int calculateDiscount(int bookUniquePrice, int bookPrice) {
        return Math.round(((bookUniquePrice - bookPrice) * 100) / bookUniquePrice);
    }

    private String currentCode;

    private void showMenu(View anchor) {
        // Needs a logged-in account's profile id; the result decides the menu items and the
        // prefetch below.
        boolean isContentAvailable = LibraryManager.getInstance().isContentAvailableOnLibrary(getContext(), contentTypeValue, productCode, ServiceLocator.getInstance().getAccount().getUser().getProfile().getId());

        ActionPopup actionPopup = new ActionPopup(getContext(), 1, ResourceIds.LayoutIds.ha);
        actionPopup.setCancelable(false);
        actionPopup.setActionListener(menuListener);

        // The menu items depend on content type, library ownership and the item's free flag.
        actionPopup.setItems(MenuItemBuilder.buildMenuItems(getContext(), contentTypeValue, isContentAvailable, item.isFree()));

        actionPopup.showAt(anchor);

        if (!isContentAvailable) {

            // A URL is prefetched through the callback only when the current page is not the vo
            // page, the user is logged in and the type is neither DISNEYBOOK nor NOVEL.
            if (!ShopStateHolder.getInstance().getCallback().getCurrentPage().equals(getResources().getString(ResourceIds.StringIds.vo))) {
                if (callback != null) {
                    if (ServiceLocator.getInstance().getAccount().isLoggedIn()) {
                        if (!(contentTypeValue == ContentType.DISNEYBOOK.getIntValue() || contentTypeValue == ContentType.NOVEL.getIntValue())) {
                            callback.openUrlAndCallback(currentCode, actionPopup);
                        }
                    }
                }
            }


            if (contentTypeValue != ContentType.DISNEYBOOK.getIntValue()) {
                // The free status is requested with a null listener, so only the request and its
                // cache entry result.
                requestFreeStatus(item.getBadge(), contentTypeValue, null);
            }
        }
    }

    static class ViewHolder {
        private V3BookImageViewCustom cover;
        private TextView titleText;
        private TextView authorText;
        private TextView priceText;
        private TextView badgeText;
        private RatingBar ratingBar;
        private ImageView menuButton;
        private RelativeLayout container;
    }

    /**
     * Book and novel types use the book free request; every other type uses the general one.
     */
    public void requestFreeStatus(String productCode, int contentTypeValue, RequestListener<ObMeFreeRequestResult> requestListener) {

        // Runs only when the app's eE string equals AppConfig.APP_CODE; otherwise nothing is
        // requested.
        if (FragmentTabs.instance.getResources().getString(ResourceIds.StringIds.eE).equals(AppConfig.APP_CODE)) {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ObMeFreeRequestResult> request = null;
            if (contentTypeValue == ContentType.BOOK.getIntValue() || contentTypeValue == ContentType.NOVEL.getIntValue()) {
                request = ObServiceContext.getInstance().requestMelnevexMeFreeForBook(productCode, AppConfig.APP_CODE);
            } else {
                request = ObServiceContext.getInstance().requestGetMelnevexMeFree(productCode, AppConfig.APP_CODE);
            }

            // The product code is appended to the cache key, so each product caches its own free
            // status.
            spiceManager.execute(request,
                    "key_is_can_jump_to_melnevex_me" + productCode,
                    AppConfig.CacheMode.DEFAULT,
                    requestListener);
        }
    }
}
