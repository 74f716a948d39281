/*
 * Array adapter that shows a list of strings in a caller-chosen row layout, with a divider under
 * every row except the last and text colors picked by mode. In reload mode every row gets one
 * fixed color; otherwise only the first two positions are recolored. Rows are inflated through the
 * Activity's inflater, so the context passed in must be an Activity.
 */
package com.alnerix.mdealer.searchtransaction.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mdealer.R;

import java.util.List;

import javax.annotation.Nullable;

public class ReloadAdapter extends ArrayAdapter<String> {
    private List<String> items;
    private Context context;
    private int resourceId;
    /**
     * Chooses between the single reload color and the per-position colors in getView.
     */
    private boolean isTypeReload;

    public ReloadAdapter(Context context, int resourceId,
                         List objects) {
        super(context, resourceId, objects);
        items = objects;
        this.context = context;
        this.resourceId = resourceId;
    }


    public boolean isTypeReload() {
        return isTypeReload;
    }

    public void setTypeReload(boolean typeReload) {
        isTypeReload = typeReload;
    }

    @Override
    public View getView(int position, @Nullable View view, ViewGroup parent) {
        try {
            if (view == null) {
                // Casting the context to Activity throws for any other context; the catch below
                // then returns the view unchanged, null if nothing was recycled.
                view = ((Activity) context).getLayoutInflater().inflate(resourceId, parent, false);
            }
            String item = getItem(position);
            TextView txtName = view.findViewById(R.id.txt_name);
            View viewLine = view.findViewById(R.id.view_line);
            // The divider is hidden only on the final row, so a one-item list shows none.
            if (position == items.size() - 1) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
            }
            txtName.setText(item);

            if (isTypeReload) {
                txtName.setTextColor(Color.parseColor("#169287"));
            } else {
                // Positions beyond 1 get no color call, so they keep whatever color the layout or
                // a recycled view already had.
                switch (position) {
                    case 0:
                        txtName.setTextColor(Color.parseColor("#257FD2"));
                        break;
                    case 1:
                        txtName.setTextColor(Color.parseColor("#179715"));
                        break;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Nullable
    @Override
    public String getItem(int position) {
        // Reads straight from the list given to the constructor, the same list getCount measures.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
