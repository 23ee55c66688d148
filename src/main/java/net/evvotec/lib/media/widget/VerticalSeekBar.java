/*
 * Reuses SeekBar's horizontal logic but swaps its geometry: size and measure calls pass height as
 * width and back again, and the canvas is turned so the bar's start sits at the bottom. SeekBar's
 * own touch handling is bypassed. Progress comes from setProgressFromTouch, and this class calls
 * the listener's start, change and stop methods itself through its own copy of the listener.
 */
package net.evvotec.lib.media.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched bottom-to-top, used for the volume bar. It is measured and laid
 * out with width and height swapped, drawn rotated by -90 degrees, and maps a touch's height to
 * the progress (bottom is 0, top is max).
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * The same listener handed to SeekBar. It is kept here because the replacement touch handling
     * calls it directly.
     */
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent lays out its track as if the view were h wide and w tall, which matches the
        // swapped measure and the rotated drawing.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the specs swapped gives a horizontal bar whose length follows the height
        // limit. The measured size is then turned back to vertical.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After rotate(-90) and translate(-height, 0), a point the parent draws at (x, y) appears
        // at (y, height - x). So x 0 lands on the bottom edge and x equal to the height lands on
        // the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The rotated drawing keeps its thumb position only after a size pass.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the rest of the gesture go elsewhere. The true
        // returned below keeps this view receiving the gesture's later events.
        if (!isEnabled()) {
            return false;
        }
        // SeekBar's own onTouchEvent is never called, so its horizontal tracking cannot move the
        // thumb. A cancel ends tracking without changing progress, and other actions are consumed
        // unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) mListener.onStartTrackingTouch(this);
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromTouch(event);
                if (mListener != null) mListener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) mListener.onStopTrackingTouch(this);
                break;
            default:
                break;
        }
        return true;
    }

    private void setProgressFromTouch(MotionEvent event) {
        int height = getHeight();
        // Before layout there is no height to map against, so the touch is ignored.
        if (height <= 0) {
            return;
        }
        // Worked example: height 200, touch y 50 and max 100 give 1 - 0.25 = 0.75 and progress 75.
        // Touches above or below the bar clamp to max or 0.
        float fraction = 1f - event.getY() / height;
        fraction = Math.max(0f, Math.min(1f, fraction));
        int progress = Math.round(getMax() * fraction);
        if (progress != getProgress()) {
            super.setProgress(progress);
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            // Only real changes are reported, with fromUser true because they come from touch.
            if (mListener != null) mListener.onProgressChanged(this, progress, true);
        }
    }
}
