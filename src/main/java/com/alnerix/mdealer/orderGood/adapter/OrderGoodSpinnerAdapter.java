/*
 * Feeds a list of OrderGoodSpinnerItems to a MaterialSpinner and shows each item's name as its
 * text.
 */
package com.alnerix.mdealer.orderGood.adapter;

import android.content.Context;

import com.alnerix.mdealer.orderGood.model.OrderGoodSpinnerItems;
import com.jaredrummler.materialspinner.MaterialSpinnerAdapter;

import java.util.List;

public class OrderGoodSpinnerAdapter extends MaterialSpinnerAdapter<OrderGoodSpinnerItems> {

    public OrderGoodSpinnerAdapter(Context context, List<OrderGoodSpinnerItems> items) {
        super(context, items);
    }

    @Override
    public String getItemText(int position) {
        // The item's value is never shown, and a null name is passed on as it is.
        return getItem(position).getName();
    }
}
