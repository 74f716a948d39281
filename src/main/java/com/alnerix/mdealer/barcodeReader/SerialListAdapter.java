/*
 * Fills list_scan_serial rows with each SerialOB's id and name, and paints both red when its error
 * flag is 1. The first time a row is seen, each TextView stores its original text colors in its
 * tag. A recycled row that showed an error can then get its default colors back.
 */
package com.alnerix.mdealer.barcodeReader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mdealer.R;

import java.util.List;

public class SerialListAdapter extends ArrayAdapter<SerialOB> {
    public SerialListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SerialListAdapter(Context context, int resource, List<SerialOB> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.list_scan_serial, null);
        }
        SerialOB p = getItem(position);

        if (p != null) {
            TextView tt = (TextView) v.findViewById(R.id.textView_no);
            TextView nc = (TextView) v.findViewById(R.id.textView_pos_name);

            if (tt != null) {
                // Set only while the tag is empty, so the stored colors are never replaced by red
                // when the row is reused.
                if (tt.getTag() == null) {
                    tt.setTag(tt.getTextColors());
                }

                tt.setText(String.valueOf(p.getId()));
                if(p.getErrorRow() == 1){
                    tt.setTextColor(Color.RED);
                } else {
                    // Restores the color saved in the tag rather than a fixed color, undoing any
                    // red left from an earlier item.
                    tt.setTextColor((ColorStateList) tt.getTag());
                }
            }

            if (nc != null) {
                if (nc.getTag() == null) {
                    nc.setTag(nc.getTextColors());
                }
                nc.setText(p.getName());
                if(p.getErrorRow() == 1){
                    nc.setTextColor(Color.RED);
                } else {
                    nc.setTextColor((ColorStateList) nc.getTag());
                }
            }
        }

        return v;

    }
}
