package melnevex.libv3.ui.misc;

import android.view.View;

/**
 * Told when a promotion cell is tapped, with the cell and its position in the list.
 */
public interface PromotionClickListener {
    void onPromotionClick(View view, int position);
}
