/*
 * Array adapter that shows each ProvinceBean's province name in a single TextView of
 * province_list_adapter, reusing recycled row views.
 */
package com.alnerix.mdealer.updateSubStep;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mdealer.BO.ProvinceBean;
import com.alnerix.mdealer.R;

import java.util.ArrayList;

public class ProvinceListAdapter extends ArrayAdapter<ProvinceBean> {
    public ProvinceListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ProvinceListAdapter(Context context, int resource, ArrayList<ProvinceBean> prvList) {
        super(context, resource, prvList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ProvinceBean prvBean = getItem(position);

        if (convertView == null) {
            // Inflated only when there is no recycled view to reuse.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.province_list_adapter, null);
        }

        // For a null item, a recycled view keeps the text of the row it last showed.
        if (prvBean != null) {
            TextView TextView_itemName = (TextView) convertView.findViewById(R.id.textView);
            if (TextView_itemName != null){
                TextView_itemName.setText(prvBean.getProvinceName());
            }
        }

        return convertView;
    }
}
