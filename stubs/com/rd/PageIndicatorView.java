// Stand-in for PageIndicatorView (library not served): a row of dots for the pages of the ViewPager found beside
// it in the layout; the dot of the selected page has the selected colour. setCount overrides the adapter's count.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 4 * getResources().getDisplayMetrics().density;
    private int selectedColor = Color.WHITE, unselectedColor = Color.LTGRAY, count = -1, selection;
    private ViewPager pager;

    /**
     * Only View gets the attributes: this stub reads none of the library's indicator attributes,
     * so size and colours come from its defaults and setters.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first ViewPager among the children of any ancestor is taken, rather than the pager
        // named by the library's piv_viewPager attribute.
        for (ViewParent parent = getParent(); parent instanceof ViewGroup && pager == null; parent = parent.getParent()) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount() && pager == null; i++) {
                if (group.getChildAt(i) instanceof ViewPager) {
                    pager = (ViewPager) group.getChildAt(i);
                }
            }
        }
        if (pager != null) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selection = position;
                    invalidate();
                }
            });
            pager.addOnAdapterChangeListener((viewPager, oldAdapter, newAdapter) -> requestLayout());
            selection = pager.getCurrentItem();
        }
    }

    private int count() {
        if (count >= 0) {
            return count;
        }
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (radius * 3 * count() + radius * 2), height = (int) (radius * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float x = (getWidth() - radius * 3 * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? selectedColor : unselectedColor);
            canvas.drawCircle(x + i * radius * 3, getHeight() / 2f, radius, paint);
        }
    }
}
