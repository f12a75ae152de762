/*
 * Builds, in code, a centred vertical panel: an image, a title, a shop button, a second button and
 * a refresh link, each click forwarded to the Listener. setDisplayMode shows or hides both buttons
 * together; the image, title and refresh link are unaffected by it. The setters replace the title
 * and the shop button's text or change the image's visibility after construction.
 */
package melnevex.libv3.ui.content;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.libv3.R;

/**
 * What an empty library shelf shows: a title, a button to the shop section of the shelf's content
 * type, a second button (by default to the shop home) and a refresh link. Display mode 0 shows
 * both buttons, any other mode only the refresh link.
 */
public class ContentTabView extends LinearLayout {

    /**
     * Every method does nothing unless overridden; the second button leads to onOpenShopHome
     * unless onSecondaryAction is overridden.
     */
    public abstract static class Listener {
        public void onRefresh() {
        }

        public void onOpenShop() {
        }

        public void onOpenShopHome() {
        }

        public void onSecondaryAction() {
            onOpenShopHome();
        }
    }

    public abstract static class TabListener extends Listener {
    }

    private ImageView image;
    private TextView titleText;
    private Button shopButton;
    private Button secondaryButton;

    public ContentTabView(Activity activity, int contentType, final Listener listener) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 16 dp of padding, reused for the refresh link.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        image = new ImageView(activity);
        image.setImageResource(android.R.drawable.ic_menu_agenda);
        addView(image);
        titleText = new TextView(activity);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(R.string.gu);
        addView(titleText);
        shopButton = new Button(activity);
        shopButton.setText(R.string.oq);
        shopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener must not be null; every click handler calls it.
                listener.onOpenShop();
            }
        });
        addView(shopButton);
        secondaryButton = new Button(activity);
        secondaryButton.setText(R.string.shop_home);
        secondaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onSecondaryAction, which leads to onOpenShopHome unless a subclass
                // overrides it.
                listener.onSecondaryAction();
            }
        });
        addView(secondaryButton);
        TextView refreshLink = new TextView(activity);
        refreshLink.setPadding(padding, padding, padding, padding);
        // The refresh link is plain text with a click handler, visible in every display mode.
        refreshLink.setText("\u21bb");
        refreshLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRefresh();
            }
        });
        addView(refreshLink);
    }

    public void setDisplayMode(int mode) {
        // Only mode 0 shows the buttons; 1 or -1 hides both with GONE, freeing their space.
        int visibility = mode == 0 ? VISIBLE : GONE;
        shopButton.setVisibility(visibility);
        secondaryButton.setVisibility(visibility);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setButtonText(String text) {
        // Replaces the resource text set in the constructor.
        shopButton.setText(text);
    }

    public void setImageVisibility(int visibility) {
        // Takes a View visibility constant such as VISIBLE or GONE.
        image.setVisibility(visibility);
    }
}
