/*
 * Lays out one chat message as a vertical pair of text views, the writer's user id above the
 * message body; bind fills both from an ItemChatInfo and can be called again to reuse the view.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.libv3.service.shop.ItemChatInfo;

/**
 * One chat message on a detail page: who wrote it, and the message.
 */
public class ChatItemView extends LinearLayout {

    private TextView userText;
    private TextView bodyText;

    public ChatItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 8 dp converted to pixels for the screen density, e.g. 16 px at density 2.0, used on all
        // four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        userText = new TextView(context);
        addView(userText);
        bodyText = new TextView(context);
        addView(bodyText);
    }

    public void bind(ItemChatInfo chat) {
        userText.setText(chat.getUserId());
        bodyText.setText(chat.getBody());
    }
}
