/*
 * Shows a widget row with title, description and image plus a follow control: bindData fills the
 * texts and image, resets the progress state and styles the follow container and text by whether
 * the entry is followed. state records whether the follow progress bar is shown, switched by
 * showProgress and hideProgress. For two content types set through setContentType, the follow
 * container is kept invisible, both when the type is set and in showFollowButton.
 */
package melnevex.libv3.ui.category.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.BaseItemView;

@SuppressWarnings("deprecation")
public class WidgetItemView extends BaseItemView<WidgetInfo> {

    /**
     * Values held by state: -1 while no follow progress is shown, 0 while the progress bar is
     * visible.
     */
    public static int STATE_IDLE = -1;
    public static int STATE_LOADING = 0;

    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;

    private ImageView followIcon;
    private TextView followText;
    private RelativeLayout followContainer;
    private ProgressBar progressBar;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * Integer value of a ContentType; stays 0 until setContentType is called.
     */
    private int contentType;

    private int state = STATE_IDLE;

    public WidgetItemView(Context context) {
        super(context);

        imageLoader = ImageLoader.getInstance();
        imageOptions = ImageOptionsFactory.createImageOptions(10, ResourceIds.DrawableIds.image_placeholder);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.LayoutIds.item_widget, this, true);

        // Must follow the inflate, since the lookups find children of the layout just attached to
        // this view.
        initViews();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(ResourceIds.IdRes.widget_title);
        descriptionView = (TextView) findViewById(ResourceIds.IdRes.widget_description);
        imageView = (ImageView) findViewById(ResourceIds.IdRes.widget_image);

        followIcon = (ImageView) findViewById(ResourceIds.IdRes.follow_icon);
        followText = (TextView) findViewById(ResourceIds.IdRes.follow_text);
        followContainer = (RelativeLayout) findViewById(ResourceIds.IdRes.follow_container);
        progressBar = (ProgressBar) findViewById(ResourceIds.IdRes.follow_progress);
    }

    @Override
    public void bindData(WidgetInfo info) {
        titleView.setText(info.getTitle());
        descriptionView.setText(info.getDescription());

        // Also hides any progress left from an earlier binding, since updateFollowButton calls
        // hideProgress.
        updateFollowButton(info);

        // load image
        if (info.getImageUrl() == null) {
            imageView.setImageResource(ResourceIds.DrawableIds.image_placeholder);
        } else {
            imageLoader.displayImage(info.getImageUrl(), imageView, imageOptions);
        }
    }

    /**
     * Shows the follow icon and hides the container, the reverse of showFollowButton; INVISIBLE
     * keeps the container's space in the layout.
     */
    public void showLoadingState() {
        followIcon.setVisibility(View.VISIBLE);
        followContainer.setVisibility(View.INVISIBLE);
    }

    public void showFollowButton() {
        followIcon.setVisibility(View.INVISIBLE);
        // The container is revealed only for content types other than the two excluded ones; for
        // those it stays as setContentType left it.
        if (contentType != ContentType.DISNEYBOOK.getIntValue() && contentType != ContentType.NOVEL.getIntValue()) {
            followContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showProgress() {
        state = STATE_LOADING;
        progressBar.setVisibility(VISIBLE);
    }

    public int getState() {
        return state;
    }

    public void hideProgress() {
        state = STATE_IDLE;
        progressBar.setVisibility(GONE);
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
        // For the excluded types the container is hidden at once; other types leave visibility
        // unchanged, so showFollowButton is needed to reveal it.
        if (this.contentType == ContentType.DISNEYBOOK.getIntValue() || this.contentType == ContentType.NOVEL.getIntValue()) {
            followContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void updateFollowButton(WidgetInfo info) {
        hideProgress();
        // Picks a matching drawable and label pair: the followed background and text when
        // getIsFollow is true, the follow ones otherwise.
        if (info.getIsFollow()) {
            setBackgroundCompat(followContainer, getResources().getDrawable(ResourceIds.DrawableIds.bg_followed));
            followText.setText(getContext().getResources().getString(ResourceIds.StringIds.text_followed));
        } else {
            setBackgroundCompat(followContainer, getResources().getDrawable(ResourceIds.DrawableIds.bg_follow));
            followText.setText(getContext().getResources().getString(ResourceIds.StringIds.text_follow));
        }
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists from API 16 (JELLY_BEAN); older releases use the deprecated
        // setBackgroundDrawable, covered by the deprecation suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

}
