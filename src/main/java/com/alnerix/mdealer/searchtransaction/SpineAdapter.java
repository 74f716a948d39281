package com.alnerix.mdealer.searchtransaction;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mdealer.R;

/**
 * Dropdown adapter that colours entries by position. The layout is also passed to the superclass
 * so that the inherited dropdown view can inflate it.
 */
public class SpineAdapter extends ArrayAdapter<String> {
    public SpineAdapter(Context context, String[] users) {
        super(context, R.layout.item_dropdown, R.id.text1, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses recycled rows, so every branch must set the colour again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_dropdown, parent, false);
        }
        String item = getItem(position);
        TextView textView = convertView.findViewById(R.id.text1);
        if(position == 0) textView.setTextColor(Color.parseColor("#929292"));
        // Position 0 is grey, 1 and 2 get their own colours, and every later position is black.
        textView.setTextColor(Color.parseColor(position == 0 ? "#929292" :
                (position == 1 ? "#257FD2" : (position == 2 ? "#179715" : "#000000"))));
        textView.setText(item);
        return convertView;
    }
}
