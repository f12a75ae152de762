package melnevex.libv3.ui.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the grid to fit all its items and turns off its own scrolling. The whole grid is measured
 * and laid out at full size.
 */
public class MeasuredGridLayoutManager extends GridLayoutManager {

    /**
     * Reused output buffer for measureChild: index 0 is width, index 1 is height, both including
     * margins.
     */
    private int[] childSizes = new int[2];

    public MeasuredGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        int rowHeight = 0;
        final int itemWidthSpec = getOrientation() == GridLayoutManager.VERTICAL && widthMode != View.MeasureSpec.UNSPECIFIED
                ? View.MeasureSpec.makeMeasureSpec(widthSize / getSpanCount(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int itemHeightSpec = getOrientation() == GridLayoutManager.HORIZONTAL && heightMode != View.MeasureSpec.UNSPECIFIED
                ? View.MeasureSpec.makeMeasureSpec(heightSize / getSpanCount(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Every item is measured. Vertically, the tallest item of each row adds to the total;
        // horizontally, only the item starting each column does. For example, spanCount 3 with 7
        // vertical items gives height = max(h0..h2) + max(h3..h5) + h6, and width is item 0's
        // width. An empty adapter gives 0 by 0 before the extra height below.
        for (int i = 0; i < state.getItemCount(); i++) {
            measureChild(recycler, i, itemWidthSpec, itemHeightSpec, childSizes);

            if (getOrientation() == GridLayoutManager.HORIZONTAL) {
                width = width + ((i) % getSpanCount() == 0 ? childSizes[0] : 0);
                if (i == 0) {
                    height = childSizes[1];
                }
            } else {
                if ((i) % getSpanCount() == 0) {
                    rowHeight = 0;
                }
                height = height - rowHeight + Math.max(rowHeight, childSizes[1]);
                rowHeight = Math.max(rowHeight, childSizes[1]);
                if (i == 0) {
                    width = childSizes[0];
                }
            }
        }
        // There are no breaks, but the later cases are empty, so only EXACTLY changes the value.
        // AT_MOST and UNSPECIFIED keep the summed content size without clamping it to widthSize.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, heightMode == View.MeasureSpec.EXACTLY ? height : height+50);
    }

    /**
     * {@param recycler}           Used to retrieve the child views for measuring
     * {@param position}           Position in the adapter for the child that we want to measure
     * {@param measuredDimension}  out parameter to shuffle the width and height metrics to the caller
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] measuredDimension) {
        // The view is taken from the recycler only to measure it. It is returned afterwards so
        // layout can reuse it. If no view comes back, measuredDimension keeps the previous item's
        // values.
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);

            view.measure(childWidthSpec, childHeightSpec);

            // Measured size including margins
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

            recycler.recycleView(view);
        }
    }

    /**
     * Both scroll directions return false, so this manager never scrolls. Its measured size must
     * cover every row.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
