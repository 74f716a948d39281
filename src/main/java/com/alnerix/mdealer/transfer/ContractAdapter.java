/*
 * Supplies contact suggestions for an autocomplete list by matching the typed text against phone
 * numbers. The constructor copies the full list into tempItems. The Filter searches that copy and
 * publishResults rewrites the visible list through clear and add. Because items is the same list
 * object handed to ArrayAdapter, those calls change what getItem and getCount return. The full
 * copy stays untouched, so each new query searches every contact.
 */
package com.alnerix.mdealer.transfer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.alnerix.mdealer.BO.Contact;
import com.alnerix.mdealer.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ContractAdapter extends ArrayAdapter<Contact> {
    /**
     * A full copy of the contacts taken once at construction; filtering never changes it.
     */
    private List<Contact> tempItems;
    /**
     * The same list object passed to super, so ArrayAdapter's clear and add in publishResults
     * change it directly.
     */
    private List<Contact> items;
    private int resourceId;
    private Context context;
    private Filter ContactFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The text placed into the input when a suggestion is picked is the contact's
            // toString.
            String keyword = ((Contact) resultValue).toString();
            return keyword;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Matching is a case-insensitive substring test on the phone number, so "091" matches
            // "0912345678". A null constraint returns empty results, and publishResults clears the
            // list for those.
            if (charSequence != null) {
                List<Contact> suggestions = new ArrayList<Contact>();
                for (Contact contact : tempItems) {
                    if (contact.getPhoneNumber().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        suggestions.add(contact);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new Filter.FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Contact> tempValues = (ArrayList<Contact>) results.values;
            // A zero count empties the visible list, so no suggestions show when nothing matches.
            if (results != null && results.count > 0) {
                clear();
                for (Contact contact : tempValues) {
                    add(contact);
                }
                notifyDataSetChanged();
            } else {
                clear();
                notifyDataSetChanged();
            }
        }
    };

    public ContractAdapter(Context context, int resourceId, List items) {
        super(context, resourceId, items);
        this.items = items;
        this.context = context;
        this.resourceId = resourceId;
        // The copy has to be taken here, before any filtering, because items is cleared and
        // refilled later.
        tempItems = new ArrayList<Contact>(items);
    }

    @Override

    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            // The inflater comes from the Activity, so the context passed to the constructor must
            // be an Activity for this cast to succeed.
            if (view == null) {
                Activity activity = (Activity) context;
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(resourceId, parent, false);
            }
            Contact model = getItem(position);
            TextView txt_name = view.findViewById(R.id.txt_name);
            TextView txt_phone = view.findViewById(R.id.txt_phone);
            // Trims only non-empty names; TextUtils.isEmpty also accepts null, so a null or empty
            // value is set as it is.
            txt_name.setText(TextUtils.isEmpty(model.getName()) ? model.getName() : model.getName().trim());
            txt_phone.setText(TextUtils.isEmpty(model.getPhoneNumber()) ? model.getPhoneNumber() : model.getPhoneNumber().trim());

        } catch (Exception e) {
            // Any failure is logged, and the view is returned in whatever state it reached.
            e.printStackTrace();
        }
        return view;
    }

    @Nullable
    @Override
    public Contact getItem(int position) {
        // Reads the filtered list directly, so positions refer to the current suggestions, not to
        // the full copy.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return ContactFilter;
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids are not stable across filter changes.
        return pos;
    }
}
