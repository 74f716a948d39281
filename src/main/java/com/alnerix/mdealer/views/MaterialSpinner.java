/*
 * Subclass of the library MaterialSpinner adding setSelectIndex, an arrow set as a right compound
 * drawable, and a listener interface whose default method adapts the library's four-argument
 * callback to a three-argument one.
 */
package com.alnerix.mdealer.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library spinner with a three-argument selection callback, setSelectIndex and a custom arrow.
 */
public class MaterialSpinner extends com.jaredrummler.materialspinner.MaterialSpinner {

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectIndex(int position) {
        setSelectedIndex(position);
    }

    public void setCustomArrowDrawable(int drawableRes) {
        // Places the resource right of the text at its intrinsic size; the zeros leave the other
        // sides empty.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }

    public interface OnItemSelectedListener extends com.jaredrummler.materialspinner.MaterialSpinner.OnItemSelectedListener<Object> {
        void onItemSelected(MaterialSpinner view, int position, Object item);

        @Override
        default void onItemSelected(com.jaredrummler.materialspinner.MaterialSpinner view, int position, long id, Object item) {
            // The row id is dropped, and the cast succeeds only when the spinner raising the event
            // is this subclass.
            onItemSelected((MaterialSpinner) view, position, item);
        }
    }
}
