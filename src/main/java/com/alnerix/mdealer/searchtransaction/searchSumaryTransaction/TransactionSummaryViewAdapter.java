/*
 * Backs a RecyclerView of transaction summary rows, choosing each row's layout from the
 * TransactionModel's type and showing a null entry as a progress row. The fragments drive it in a
 * fixed order. intListTransaction replaces everything with a first page. addLoadingModel appends
 * the null row before a next page is requested. updateListTransaction removes that row and appends
 * the new page. The list passed to the constructor becomes the backing list itself.
 */
package com.alnerix.mdealer.searchtransaction.searchSumaryTransaction;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;
import com.alnerix.mdealer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TransactionSummaryViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view type returned for null entries in getItemViewType. Non-null rows use the model's
     * own type value.
     */
    private final int VIEW_TYPE_LOADING = 0;

    /**
     * Holds transactions plus, at most at the end, one null placeholder while a next page loads.
     */
    private List<TransactionModel> mValues;

    public TransactionSummaryViewAdapter(ArrayList<TransactionModel> listTransaction) {
        mValues = listTransaction;
    }

    public List<TransactionModel> getListTransaction() {
        return mValues;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 4 use the transfer layout, types 2 and 3 use the reload layout, and 0 uses
        // the progress row.
        switch (viewType) {
            case VIEW_TYPE_LOADING: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new ItemLoadingViewHolder(view);
            }

            case 1:
            case 4: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summary_transfer, parent, false);
                return new ViewHolderTransaction(view);
            }

            case 2:
            case 3: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summary_reload, parent, false);
                return new ViewHolderReload(view);
            }
        }

        // Any other type falls back to the transfer layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summary_transfer, parent, false);
        return new ViewHolderTransaction(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, int position) {
        // The progress row shows only a spinner, so there is nothing to bind.
        if (holder1 instanceof ItemLoadingViewHolder) return;

        switch (holder1.getItemViewType()) {
            case 1:
            case 4: {
                ViewHolderTransaction holder = (ViewHolderTransaction) holder1;
                TransactionModel item = mValues.get(position);
                holder.mItem = item;

                holder.tv_name.setText(item.getName());
                holder.tv_phone.setText(item.getPhoneNumber());
                holder.tv_amount.setText(Utils.formatToUSD(item.getAmount()));
                // Type 1 and type 4 share a layout and differ only in this amount label.
                if (holder1.getItemViewType() == 1) {
                    holder.tv_title_amount.setText(holder.mView.getResources().getString(R.string.amount_transfer_buy));
                } else {
                    holder.tv_title_amount.setText(holder.mView.getResources().getString(R.string.amount_transfer));
                }


                // Visibility is set in both branches because holders are recycled; otherwise a row
                // could keep the previous item's hidden or shown state.
                if (TextUtils.isEmpty(item.getAmountAfterDis())) {
                    holder.container_amountAfterDis.setVisibility(View.GONE);
                } else {
                    holder.tv_amountAfterDis.setText(Utils.formatToUSD(item.getAmountAfterDis()));
                    holder.container_amountAfterDis.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(item.getTimes())) {
                    holder.container_time.setVisibility(View.GONE);
                } else {
                    holder.tv_time.setText(item.getTimes());
                    holder.container_time.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 2:
            case 3:
                ViewHolderReload holder2 = (ViewHolderReload) holder1;
                TransactionModel item2 = mValues.get(position);
                holder2.mItem = item2;

                try {
                    // Color.parseColor throws IllegalArgumentException on a value it cannot parse.
                    // Catching it leaves the text color unchanged and still lets the type label be
                    // set.
                    holder2.tv_type.setTextColor(Color.parseColor(TransactionModel.getColorTypeById(item2.getType())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder2.tv_type.setText(TransactionModel.getTypeById(holder2.mView, item2.getType()));

                if (TextUtils.isEmpty(item2.getTimes())) {
                    holder2.container_time.setVisibility(View.GONE);
                } else {
                    holder2.tv_time.setText(item2.getTimes());
                    holder2.container_time.setVisibility(View.VISIBLE);
                }

                // The text is cleared on empty so a recycled holder does not show the previous
                // row's amount.
                if (!TextUtils.isEmpty(item2.getAmount())){
                    holder2.tv_amount.setText(Utils.formatToUSD(item2.getAmount()));
                } else {
                    holder2.tv_amount.setText("");
                }

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the "loading more" placeholder
        return (mValues.get(position) == null) ? VIEW_TYPE_LOADING : mValues.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void updateListTransaction(List<TransactionModel> listModel) {
        if (mValues != null) {
            // Removes the last entry only when it is the null loading row, then appends the page.
            // An empty page therefore just removes the row.
            if (mValues.get(mValues.size() - 1) == null) {
                mValues.remove(mValues.size() - 1);
            }
            mValues.addAll(listModel);
        }
        notifyDataSetChanged();
    }

    public void intListTransaction(List<TransactionModel> listModel) {
        // Creates a list if the backing list is null; otherwise the existing list is cleared in
        // place before the new rows are added.
        if (mValues == null) {
            mValues = new ArrayList<>();
        } else {
            mValues.clear();
        }
        mValues.addAll(listModel);
        notifyDataSetChanged();
    }

    public void addLoadingModel() {
        mValues.add(null);
        // After the add, the placeholder is at index size - 1. For example, 10 rows become 11 and
        // index 10 is reported as inserted.
        notifyItemInserted(mValues.size() - 1);
    }

    private class ItemLoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ItemLoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Caches the transfer layout's views, looked up once when the row is inflated and reused on
     * every bind.
     */
    public class ViewHolderTransaction extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView tv_name;
        public final TextView tv_phone;
        public final TextView tv_time;
        public final TextView tv_amount;
        public final TextView tv_title_amount;
        public final TextView tv_amountAfterDis;
        public final TextView tv_content;
        public final RelativeLayout container_amountAfterDis;
        public final RelativeLayout container_time;

        /**
         * Set to the bound item on each bind.
         */
        public TransactionModel mItem;

        public ViewHolderTransaction(View parent) {
            super(parent);
            mView = parent;

            tv_name = parent.findViewById(R.id.tv_name);
            tv_phone = parent.findViewById(R.id.tv_phone);
            tv_time = parent.findViewById(R.id.tv_time);
            tv_amount = parent.findViewById(R.id.tv_amount);
            tv_title_amount = parent.findViewById(R.id.tv_title_amount);
            tv_amountAfterDis = parent.findViewById(R.id.tv_amountAfterDis);
            tv_content = parent.findViewById(R.id.tv_content);
            container_amountAfterDis = parent.findViewById(R.id.container_amountAfterDis);
            container_time = parent.findViewById(R.id.container_time);
        }
    }

    /**
     * Caches the reload layout's type, amount and time views for reuse across binds.
     */
    public class ViewHolderReload extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView tv_type;
        public final TextView tv_amount;
        public final TextView tv_time;
        public final RelativeLayout container_time;

        public TransactionModel mItem;

        public ViewHolderReload(View parent) {
            super(parent);
            mView = parent;

            tv_type = parent.findViewById(R.id.tv_type);
            tv_time = parent.findViewById(R.id.tv_time);
            tv_amount = parent.findViewById(R.id.tv_amount);
            container_time = parent.findViewById(R.id.container_time);
        }
    }

}
