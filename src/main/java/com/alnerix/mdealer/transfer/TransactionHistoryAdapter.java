/*
 * Shows transaction records in a RecyclerView with one of two row layouts. Every row gets the same
 * view type, taken from setTypeTransaction. Type 1 uses the top-up row, which shows phone, time
 * and amount. Any other value, including the default 0, uses the transfer row, which also shows
 * the name. intListTransaction swaps in new contents and redraws the whole list. Because
 * getItemViewType only reads the field, set the type before rows are bound.
 */
package com.alnerix.mdealer.transfer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor keeps the caller's list itself, not a copy, and intListTransaction later
     * clears and refills that same list in place.
     */
    private List<TransactionModel> mValues;
    /**
     * One view type for every row. Until it is set to 1, it stays 0 and selects the transfer
     * layout.
     */
    private int typeTransaction;

    public void setTypeTransaction(int typeTransaction) {
        this.typeTransaction = typeTransaction;
    }

    public TransactionHistoryAdapter(ArrayList<TransactionModel> items) {
        mValues = items;
    }

    public List<TransactionModel> getListTransaction() {
        return mValues;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is always typeTransaction: 1 inflates the top-up row and every other value
        // inflates the transfer row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_topup_history, parent, false);
            return new ViewHolderTopup(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_transfer_history, parent, false);
            return new ViewHolderTransaction(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder hd, int position) {
        // Any exception while reading the model or setting text is printed, and the row keeps
        // whatever it showed before.
        try {
            TransactionModel model = mValues.get(position);
            if (hd.getItemViewType() == 1) {
                final ViewHolderTopup holder = (ViewHolderTopup) hd;
                holder.mItem = model;
                holder.tv_name.setText(model.getPhoneNumber());
                holder.tv_time.setText(model.getTransTime());
                // The amount's string form gets " USD" appended, so an amount of 25 shows as "25
                // USD".
                holder.tv_amount.setText(String.format("%s USD", model.getAmount()));
            } else {
                final ViewHolderTransaction holder = (ViewHolderTransaction) hd;
                holder.mItem = model;
                holder.tv_phone.setText(model.getPhoneNumber());
                holder.tv_name.setText(model.getName());
                holder.tv_time.setText((model.getTransTime()));
                holder.tv_amount.setText(String.format("%s USD", model.getAmount()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The position is ignored, so the whole list shares one layout.
        return typeTransaction;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Copying first keeps the data if the caller passes the adapter's own list, which clear()
     * would otherwise empty before addAll. A null argument leaves an empty list, and
     * notifyDataSetChanged redraws every row.
     */
    public void intListTransaction(List<TransactionModel> values) {
        if (values != null) {
            values = new ArrayList<>(values);
        }
        if (mValues == null) {
            mValues = new ArrayList<>();
        } else {
            mValues.clear();
        }
        if (values != null) {
            mValues.addAll(values);
        }
        notifyDataSetChanged();
    }

    /**
     * Holder for transfer rows, with separate phone and name views.
     */
    public class ViewHolderTransaction extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tv_name;
        public final TextView tv_time;
        public final TextView tv_amount;
        public final TextView tv_phone;
        public TransactionModel mItem;

        public ViewHolderTransaction(View view) {
            super(view);
            mView = view;
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        }
    }

    /**
     * Holder for top-up rows. It has no phone view, so the phone number goes into tv_name.
     */
    public class ViewHolderTopup extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tv_name;
        public final TextView tv_time;
        public final TextView tv_amount;
        public TransactionModel mItem;

        public ViewHolderTopup(View view) {
            super(view);
            mView = view;
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_amount = (TextView) view.findViewById(R.id.tv_amount);
        }
    }

}
