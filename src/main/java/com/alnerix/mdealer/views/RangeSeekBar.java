/*
 * Custom view that draws a grey track, a coloured span between two thumbs and the thumbs
 * themselves, mapping values linearly onto the padded width. onTouchEvent turns the touch x into a
 * value, picks a thumb on ACTION_DOWN and moves it on down and move events, clamping it so the
 * minimum never passes the maximum. After each change it redraws and reports both values to the
 * listener. The getters return the same two fields that drawing and touch handling use.
 */
package com.alnerix.mdealer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alnerix.mdealer.R;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * Horizontal bar with two thumbs that select a whole-number range from MIN_VALUE to MAX_VALUE.
 * The thumb nearest to the touch follows the finger, and the two thumbs never cross.
 */
public class RangeSeekBar extends View {
    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int selectedMin = MIN_VALUE;
    private int selectedMax = MAX_VALUE;
    /**
     * Which thumb the current gesture drags; set on ACTION_DOWN and kept for the moves that
     * follow.
     */
    private boolean movingMin;
    private OnRangeSeekbarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp in pixels; the line stroke is half that.
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(thumbRadius / 2);
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits one thumb diameter plus vertical padding; width comes from the parent's
        // spec.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackLength() {
        // Both ends are inset by a thumb radius so the thumbs at 0 and 100 stay fully inside the
        // view.
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
    }

    private float valueToX(int value) {
        // Example: track start 30 and length 300 put value 50 at 30 + 300 * 50 / 100 = 180.
        return trackStart() + trackLength() * (value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackStart(), y, trackStart() + trackLength(), y, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.main_color));
        canvas.drawLine(valueToX(selectedMin), y, valueToX(selectedMax), y, paint);
        canvas.drawCircle(valueToX(selectedMin), y, thumbRadius, paint);
        canvas.drawCircle(valueToX(selectedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero or negative track length (not laid out yet, or too narrow) would make the
        // division below meaningless, so touches are ignored.
        if (!isEnabled() || trackLength() <= 0) {
            return false;
        }
        float x = event.getX();
        // Inverse of valueToX, rounded: on that track x = 100 gives (100 - 30) * 100 / 300 ≈ 23.3,
        // so 23; touches beyond the ends clamp to 0 or 100.
        int value = Math.round(MIN_VALUE + (x - trackStart()) * (MAX_VALUE - MIN_VALUE) / trackLength());
        value = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The thumb on the touch's side of the midpoint between the thumbs is chosen; exactly
            // on the midpoint the max thumb moves.
            movingMin = x < (valueToX(selectedMin) + valueToX(selectedMax)) / 2;
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (movingMin) {
                // Clamping against the other thumb keeps selectedMin ≤ selectedMax; a thumb pushed
                // past the other stops on it.
                selectedMin = Math.min(value, selectedMax);
            } else {
                selectedMax = Math.max(value, selectedMin);
            }
            invalidate();
            if (listener != null) {
                listener.valueChanged(selectedMin, selectedMax);
            }
        }
        // Returning true keeps the move events of this gesture coming; UP and CANCEL change
        // nothing.
        return true;
    }
}
