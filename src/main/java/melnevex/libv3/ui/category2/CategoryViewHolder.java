/*
 * Binds one category entry into a grid cell: the title text, a cover image, and a bottom bar,
 * progress bar and overlay whose visibility the caller switches. The constructor looks up every
 * child view once. bind() first resets the progress and bottom-bar state, so a recycled holder
 * never keeps the last entry's state, and then loads the cover. The caller is expected to call
 * setContentType, showOverlay or showProgress after bind, because bind undoes their visibility
 * changes.
 */
package melnevex.libv3.ui.category2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.category.CategoryWidgetInfo;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

    /**
     * The two values loadState can hold: showProgress sets LOADING_STATE and hideProgress sets
     * NO_STATE, so callers can check getLoadState() to see whether a spinner is showing.
     */
    public static int NO_STATE = -1;
    public static int LOADING_STATE = 0;
    private View itemView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView coverImage;
    private ImageView overlayView;
    private TextView authorView;
    private RelativeLayout bottomBar;
    private ProgressBar progressBar;
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once per holder and reused for every displayImage call this holder makes, with
     * PLACEHOLDER_IMAGE as the placeholder drawable.
     */
    private DisplayImageOptions imageOptions = ImageOptionsFactory.createOptions(10, ResourceIds.DrawableIds.PLACEHOLDER_IMAGE);
    private int loadState = NO_STATE;
    private int contentType;

    public CategoryViewHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
        this.titleView = (TextView) itemView.findViewById(ResourceIds.IdRes.TITLE_TEXT);
        this.subtitleView = (TextView) itemView.findViewById(ResourceIds.IdRes.SUBTITLE_TEXT);
        this.coverImage = (ImageView) itemView.findViewById(ResourceIds.IdRes.COVER_IMAGE);
        this.overlayView = (ImageView) itemView.findViewById(ResourceIds.IdRes.OVERLAY_VIEW);
        this.authorView = (TextView) itemView.findViewById(ResourceIds.IdRes.AUTHOR_TEXT);
        this.bottomBar = (RelativeLayout) itemView.findViewById(ResourceIds.IdRes.BOTTOM_BAR);
        this.progressBar = (ProgressBar) itemView.findViewById(ResourceIds.IdRes.PROGRESS_BAR);
    }

    public static int getLayoutResId() {
        return ResourceIds.LayoutIds.CATEGORY_ITEM_LAYOUT;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Sets the title, then calls resetState (which hides the progress bar and removes the bottom
     * bar) before starting the image load. A null URL shows the placeholder drawable at once
     * without going through the image loader. Any other URL is handed to the loader with the
     * shared options.
     */
    public void bind(CategoryWidgetInfo item) {
        this.titleView.setText(item.getTitle());
        resetState(item);
        if (item.getImageUrl() == null)
            this.coverImage.setImageResource(ResourceIds.DrawableIds.PLACEHOLDER_IMAGE);
        else
            this.imageLoader.displayImage(item.getImageUrl(), this.coverImage, imageOptions);
    }

    /**
     * Also hides the bottom bar. hideOverlay hides only the overlay, so the bar stays invisible
     * until the next bind or setContentType.
     */
    public void showOverlay() {
        overlayView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
    }

    public void hideOverlay() {
        overlayView.setVisibility(View.INVISIBLE);
    }

    public void showProgress() {
        loadState = LOADING_STATE;
        progressBar.setVisibility(View.VISIBLE);
    }

    public int getLoadState() {
        return loadState;
    }

    public void hideProgress() {
        loadState = NO_STATE;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * For DISNEYBOOK and NOVEL the bottom bar becomes INVISIBLE, so it keeps its space but draws
     * nothing. Example: after bind leaves the bar GONE, setContentType(NOVEL) turns it INVISIBLE
     * and the cell keeps its height. Other types leave the visibility as it was.
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
        if (this.contentType == ContentType.DISNEYBOOK.getIntValue() || this.contentType == ContentType.NOVEL.getIntValue())
            bottomBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The item argument is not read. Calling hideProgress also puts loadState back to NO_STATE.
     */
    private void resetState(CategoryWidgetInfo item) {
        hideProgress();
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Uses setBackground on JELLY_BEAN and later, and the older setBackgroundDrawable on earlier
     * API levels.
     */
    private void setBackground(View pView, Drawable pBackground) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            pView.setBackground(pBackground);
        else
            pView.setBackgroundDrawable(pBackground);
    }
}
