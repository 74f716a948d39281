/*
 * Turns four parallel string arrays into rows of a station list, one row per index. The base
 * ArrayAdapter is given station_code, so the row count comes from that array, and the other three
 * arrays must be at least as long. Each row shows the code with the cell id appended in white, an
 * icon glyph drawn with a font asset, the address and the time.
 */
package com.alnerix.mdealer.slidingmenu.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mdealer.R;

public class CustomListAdapter extends ArrayAdapter<String>{
    private final Activity context;
    private final String[] station_code;
    private final String[] station_cellId;
    private final String[] station_address;
    private final String[] station_time;

    public CustomListAdapter(Activity context, String[] station_code, String[] station_cellId, String[] station_address, String[] station_time) {
        super(context, R.layout.mylist, station_code);
        this.context = context;
        this.station_code = station_code;
        this.station_cellId = station_cellId;
        this.station_address = station_address;
        this.station_time = station_time;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call; the passed-in view is not reused.
        View rowView = inflater.inflate(R.layout.mylist, null, true);
        TextView stationCode = (TextView) rowView.findViewById(R.id.station_code);
        TextView icon = (TextView) rowView.findViewById(R.id.icon);
        TextView stationAddress = (TextView) rowView.findViewById(R.id.station_address);
        TextView stationTime = (TextView) rowView.findViewById(R.id.station_time);

        String temp = "<font color='#ffffff'>" + station_cellId[position] + "</font>";
        // Joins the plain code and a space with the styled cell id, keeping the HTML span intact.
        stationCode.setText(TextUtils.concat(station_code[position] + " ", Html.fromHtml(temp)));
        // This character is a glyph drawn from the font asset that is set on this view below.
        icon.setText("\uf041");
        stationAddress.setText(station_address[position]);
        stationTime.setText(station_time[position]);

        // The typeface is loaded from assets again on each getView call.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        icon.setTypeface(tf);

        // Only the first row's icon gets the distinct color; every other row's icon is gray.
        if ( position==0) {
            icon.setTextColor(Color.parseColor("#179286"));
        } else {
            icon.setTextColor(Color.GRAY);
        }

        return rowView;
    }

}
