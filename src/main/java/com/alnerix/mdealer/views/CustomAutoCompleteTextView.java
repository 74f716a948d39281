/*
 * An AutoCompleteTextView that sizes its suggestion dropdown from the adapter's item count each
 * time the dropdown opens. It uses two pixel heights, converted from 80 dp and 200 dp at
 * construction.
 */
package com.alnerix.mdealer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.alnerix.mdealer.utils.Utils;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    private final float maxHeight;
    private final float minHeight;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        maxHeight = Utils.convertDpToPixel(200,context);
        minHeight = Utils.convertDpToPixel(80,context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = Utils.convertDpToPixel(200,context);
        minHeight = Utils.convertDpToPixel(80,context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxHeight = Utils.convertDpToPixel(200,context);
        minHeight = Utils.convertDpToPixel(80,context);
    }

    @Override
    public void showDropDown() {
        try {
            // With two or fewer items the height is the truncated 80 dp value times the count, so
            // 0 items gives 0 and 2 items gives double; more items are capped at 200 dp. With no
            // adapter the exception is swallowed and the previous height stays.
            if (this.getAdapter().getCount() <= 2)
                this.setDropDownHeight((int) minHeight * this.getAdapter().getCount());
            else
                this.setDropDownHeight((int) maxHeight);
        }catch (Exception ignored){}
        super.showDropDown();
    }
}
