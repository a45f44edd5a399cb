/*
 * Draws a ring whose arc and pointer show progress out of max, and turns touches into progress.
 * onDraw works out the radius from the padded content box so the pointer fits inside it, then maps
 * progress to a sweep angle. onTouchEvent maps the angle of a touch around the same center back to
 * progress. Both use centerX and centerY, so drawing and touch agree on one center. Every change
 * goes through the private setProgress, which redraws and notifies the listener only when the
 * value differs.
 */
package com.welvabex.playings.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: the progress arc runs clockwise from the top and ends at a round pointer.
 * Touching or dragging sets the progress from the angle of the touch point.
 */
public class CircularSeekBar extends View {

    /**
     * Receives each progress change, with fromUser true only for changes that come from touch,
     * plus the start and end of each touch gesture.
     */
    public interface OnSeekChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw, so onDraw allocates no rectangle.
     */
    private final RectF arcRect = new RectF();
    /**
     * Ten density-independent pixels; onDraw also shrinks the ring by this much so the pointer is
     * not clipped at the edge.
     */
    private final float pointerRadius;
    private int max = 100;
    private int progress = 0;
    private OnSeekChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        pointerRadius = 10 * density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4 * density);
        circlePaint.setColor(0xffb4b4b4);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xffff1744);
        pointerPaint.setColor(0xffdb002b);
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * Only redraws: progress is left as it is, and a max of zero or less draws an empty arc.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Setting the current value again neither redraws nor calls the listener; the view is
     * invalidated before the listener runs, with fromUser false for calls through the public
     * setter.
     */
    private void setProgress(int progress, boolean fromUser) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    public void setOnSeekBarChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Center of the area inside the padding, e.g. width 300 with left padding 20 and right padding
     * 0 gives 20 + 280 / 2 = 160.
     */
    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = centerX();
        float cy = centerY();
        // Example: a 200 by 200 content box at density 1 gives 100 - 10 = 90, leaving room for the
        // pointer.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - pointerRadius;
        // The max check avoids dividing by zero; progress 25 of max 100 gives a sweep of 90
        // degrees.
        float sweep = max > 0 ? 360f * progress / max : 0;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // -90 degrees is the top, and positive sweeps run clockwise on the canvas.
        canvas.drawArc(arcRect, -90, sweep, false, progressPaint);
        // The pointer sits at the end of the arc: sweep 90 gives angle 0, so with radius 90 it
        // lands at cx + 90, cy, on the right.
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle),
                pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag once the finger moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // Falls through: the touch point also sets the progress.
            case MotionEvent.ACTION_MOVE:
                // Degrees clockwise from the top.
                double degrees = Math.toDegrees(Math.atan2(event.getX() - centerX(), centerY() - event.getY()));
                // atan2 returns -180 to 180, so the left half comes out negative; e.g. a touch
                // straight left of the center gives -90, which becomes 270.
                if (degrees < 0) {
                    degrees += 360;
                }
                // With max 100, 270 degrees gives 75 and a touch straight below the center gives
                // 50; the cast truncates, so 359.5 degrees gives 99.
                setProgress((int) (max * degrees / 360), true);
                // Returning true for the down event is what makes the view receive the moves and
                // the up that follow.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
