package melnevex.lib.ui.listener;

import android.view.View;

/**
 * Click on a cell of a library grid: v is the clicked view, itemView the cell holding it.
 */
public interface ItemClickListener {
    void onItemClick(View v, View itemView);
}
