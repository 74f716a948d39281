package com.alnerix.mdealer.supportChannel.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.alnerix.mdealer.supportChannel.object.ItemSearch;

import java.util.ArrayList;

/**
 * Suggestions for the search field. The list already holds the server's matches for the typed
 * keyword, so the filter keeps every item and the owner refills the list and notifies.
 */
public class SearchAdapter extends ArrayAdapter<ItemSearch> {
    private final ArrayList<ItemSearch> items;

    public SearchAdapter(Activity activity, int resource, ArrayList<ItemSearch> items) {
        super(activity, resource, items);
        this.items = items;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = items;
                results.count = items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
