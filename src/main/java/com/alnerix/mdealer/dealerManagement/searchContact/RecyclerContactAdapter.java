/*
 * Lists contacts with a radio-style single selection and a search by name or phone. mContacts
 * holds every contact and mContactsFiltered holds the rows shown. The Filter rebuilds the shown
 * list from mContacts on a worker thread and swaps it in on the main thread. A row tap records the
 * contact, redraws all rows so only that one appears checked, and reports it through
 * ItemContactCallBack.
 */
package com.alnerix.mdealer.dealerManagement.searchContact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.alnerix.mdealer.BO.Contact;
import com.alnerix.mdealer.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerContactAdapter extends RecyclerView.Adapter<RecyclerContactAdapter.ViewHolder>
        implements Filterable {
    /**
     * The full list; only addAll changes it, and filtering reads it without modifying it.
     */
    List<Contact> mContacts;
    /**
     * The rows currently displayed; every adapter position indexes this list, not mContacts.
     */
    List<Contact> mContactsFiltered;
    ItemContactCallBack mCallBack;
    /**
     * null means no selection. This is the tapped contact itself, so filtering keeps the mark on it.
     */
    Contact selectedContact;

    public RecyclerContactAdapter(List<Contact> contacts, ItemContactCallBack listener) {
        this.mCallBack = listener;
        // Both lists are copies, so later changes to the caller's list do not reach the adapter,
        // and changes here do not reach the caller.
        this.mContacts = new ArrayList<>(contacts);
        this.mContactsFiltered = new ArrayList<>(contacts);
    }

    /**
     * Replaces both lists, which also clears any active filter. selectedContact is kept.
     */
    void addAll(List<Contact> contacts) {
        mContacts.clear();
        mContactsFiltered.clear();
        mContacts.addAll(contacts);
        mContactsFiltered.addAll(contacts);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_contact, parent, false);
        return new ViewHolder(view, mCallBack);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redrawing every row is what clears the radio button on the previously selected
                // row.
                selectedContact = mContactsFiltered.get(position);
                notifyDataSetChanged();
                mCallBack.onItemContactClick(mContactsFiltered.get(position));
            }
        });
        // Selection is matched by reference, so a separate Contact object with the same name and
        // number does not show as selected, for example after addAll supplies fresh objects.
        holder.bindData(mContactsFiltered.get(position), mContactsFiltered.get(position) == selectedContact);
    }

    @Override
    public int getItemCount() {
        // Returns 0 if the filtered list is null, so the RecyclerView shows no rows.
        return mContactsFiltered == null ? 0 : mContactsFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                ArrayList<Contact> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    // A separate copy, so the shown list never shares storage with mContacts.
                    filteredList = new ArrayList<>(mContacts);
                } else {
                    for (Contact contact : mContacts) {
                        // The name match ignores case and the phone match does not; for example,
                        // the query "an" shows both "Ann" and "Dean".
                        if (contact.getName().toLowerCase().contains(charString.toLowerCase()) ||
                                contact.getPhoneNumber().contains(constraint)) {
                            filteredList.add(contact);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list built in performFiltering replaces the shown one outright; the cast
                // matches the ArrayList created there.
                mContactsFiltered = (ArrayList<Contact>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds one row's views; the row's tap listener is set in onBindViewHolder rather than here.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textName, textPhone;
        RadioButton mRadioButton;
        ImageView mImageAvatar;
        Contact mContact;
        final ItemContactCallBack mCallBack;

        public ViewHolder(@NonNull View itemView, ItemContactCallBack callBack) {
            super(itemView);
            mCallBack = callBack;
            mRadioButton = (RadioButton) itemView.findViewById(R.id.radio_button);
            mImageAvatar = itemView.findViewById(R.id.image_avatar);
            textName = itemView.findViewById(R.id.text_name);
            textPhone = itemView.findViewById(R.id.text_phone_number);
        }

        void bindData(Contact contact, boolean itemSelected) {
            // The style is reset on every bind because holders are recycled, and a row that showed
            // the selected contact may next show another one.
            if (itemSelected) {
                isSelected();
            } else {
                unSelected();
            }
            mContact = contact;
            textName.setText(contact.getName());
            textPhone.setText(contact.getPhoneNumber());
            // Glide shows the no-avatar drawable while loading and if loading fails, and crops
            // both it and the loaded image to a circle.
            Glide.with(itemView).load(contact.getAvatarUri())
                    .placeholder(R.drawable.ic_no_avatar)
                    .error(R.drawable.ic_no_avatar)
                    .transform(new CircleCrop())
                    .into(mImageAvatar);
        }

        /**
         * The checked style uses the main colours, while unSelected returns to black and faded
         * black.
         */
        void isSelected() {
            mRadioButton.setChecked(true);
            textName.setTextColor(itemView.getResources().getColor(R.color.main_darker_color));
            textPhone.setTextColor(itemView.getResources().getColor(R.color.main_color));
        }

        void unSelected() {
            mRadioButton.setChecked(false);
            textName.setTextColor(itemView.getResources().getColor(R.color.black));
            textPhone.setTextColor(itemView.getResources().getColor(R.color.black_alpha30));
        }
    }

    /**
     * Implemented by the hosting activity to learn which contact was tapped last.
     */
    interface ItemContactCallBack {
        void onItemContactClick(Contact contact);
    }

}
