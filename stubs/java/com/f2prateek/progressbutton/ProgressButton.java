// Stand-in for ProgressButton from f2prateek's progressbutton library (com.f2prateek.progressbutton), which no
// registry serves. Only the members the app calls: a checkable button drawing a circle with the progress as a
// filled wedge, the pinned drawable when checked and the shadow drawable over it.
package com.f2prateek.progressbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class ProgressButton extends CompoundButton {

    private int mMax = 100;
    private int mProgress = 0;
    private Drawable mPinnedDrawable;
    private Drawable mShadowDrawable;
    private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mTempRectF = new RectF();

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCirclePaint.setColor(Color.GRAY);
        mProgressPaint.setColor(Color.WHITE);
    }

    /**
     * The library rejects a max of 0 or less, or below the current progress, with
     * IllegalArgumentException; this stub accepts it, and onDraw draws no wedge when max is 0 or
     * less.
     */
    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    /**
     * The library throws IllegalArgumentException for progress outside 0 to max; this stub stores
     * any value, and onDraw clamps it.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        mCirclePaint.setColor(circleColor);
        invalidate();
    }

    public void setPinned(boolean pinned) {
        setChecked(pinned);
        invalidate();
    }

    public void setPinnedDrawable(Drawable pinnedDrawable) {
        mPinnedDrawable = pinnedDrawable;
        invalidate();
    }

    public void setShadowDrawable(Drawable shadowDrawable) {
        mShadowDrawable = shadowDrawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mTempRectF.set(left, top, left + size, top + size);
        canvas.drawOval(mTempRectF, mCirclePaint);
        if (mMax > 0) {
            int progress = Math.max(0, Math.min(mProgress, mMax));
            canvas.drawArc(mTempRectF, -90, 360f * progress / mMax, true, mProgressPaint);
        }
        int l = (int) left;
        int t = (int) top;
        if (isChecked() && mPinnedDrawable != null) {
            mPinnedDrawable.setBounds(l, t, l + size, t + size);
            mPinnedDrawable.draw(canvas);
        }
        if (mShadowDrawable != null) {
            mShadowDrawable.setBounds(l, t, l + size, t + size);
            mShadowDrawable.draw(canvas);
        }
    }
}
