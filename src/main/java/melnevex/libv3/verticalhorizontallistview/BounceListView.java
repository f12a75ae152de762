/*
 * A ListView that lets the user drag past its top or bottom by a fixed, density-scaled distance,
 * and snaps the scroll offset back to zero once scrolling stops if the last recorded overscroll
 * was at or above the top. init makes the view its own touch and scroll listener. overScrollBy
 * records the current vertical offset, and onScrollStateChanged reads that value when the list
 * goes idle.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * BounceListView
 * Implements a listview with bounce back for vertical listview
 */

public class BounceListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {

    private Context context;

    /**
     * Distance in dp; init converts it to pixels once.
     */
    private static final int BOUNCE_DISTANCE_DP = 100;
    private int bounceDistance;
    /**
     * Vertical scroll offset seen by the latest overScrollBy call; it is negative while the list
     * is pulled down past the top.
     */
    private int overScrollY;

    public BounceListView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    public BounceListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BounceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    
    private void init()
    {
    	// Converts dp to pixels, truncating: density 2.0 gives 200 px and density 1.5 gives 150
    	// px.
    	bounceDistance = (int)(context.getResources().getDisplayMetrics().density * BOUNCE_DISTANCE_DP);
    	
    	setOnTouchListener(this);
    	setOnScrollListener(this);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY){
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
    
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
            int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, 
            int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent)
    {
    	overScrollY = scrollY;
        // Passes bounceDistance in place of the framework's maxOverScrollY, so a drag or fling can
        // go up to that many pixels beyond either end; the horizontal limit is passed through
        // unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, bounceDistance, isTouchEvent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
            
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            
        }
        
        // Returning false leaves the event unconsumed, so the list's own scrolling still handles
        // it.
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	return;
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE)
    	{
    		// Only offsets at or above the top are reset; a positive offset from overscrolling
    		// past the bottom is not touched here.
    		if(overScrollY < 0 || overScrollY == 0){
    			setScrollY(0);
    		}
    	}
	}
}
