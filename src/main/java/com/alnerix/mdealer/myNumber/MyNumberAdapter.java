/*
 * Binds a list of BuyNumber records to rows of the item_my_number layout in a RecyclerView. The
 * owner passes in the list and a click callback. The adapter reads that list directly, so the
 * owner changes it and then calls a notify method. A register flag, set through setRegister before
 * rows are bound, picks one of two row layouts: register mode shows the date and register-day
 * views, otherwise the extend block and in-stock label. Row clicks report only the adapter
 * position to the callback.
 */
package com.alnerix.mdealer.myNumber;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.BO.BuyNumber;
import com.alnerix.mdealer.R;

import java.util.ArrayList;
import java.util.List;

class MyNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final boolean IS_USE_ITEM_LOADING = false;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private Context mContext;
    /**
     * Held by reference from the constructor, so rows the owner adds or clears appear here once it
     * calls notifyDataSetChanged.
     */
    private List<BuyNumber> itemList;
    private OnItemClickListener onItemClickListener;
    /**
     * Read on every bind, so changing it only affects rows bound afterwards unless the owner also
     * notifies the adapter.
     */
    private boolean isRegister;

    public MyNumberAdapter(Context context, ArrayList<BuyNumber> list, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.itemList = list;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same item layout and an ItemHolder.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_number, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Only ItemHolder rows receive data; any other holder is left as created.
        if (viewHolder instanceof ItemHolder) {
            final ItemHolder itemHolder = (ItemHolder) viewHolder;
            itemHolder.bindData(itemList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    public void setRegister(boolean register) {
        isRegister = register;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list reports the loading type; any other entry is a normal item.
        return (itemList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView txPhoneNumber;
        public TextView txtDate;
        public LinearLayout lnExtend;
        public TextView txtInStock;
        public TextView txtMaintanceFee;
        public TextView txtRegister;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            txPhoneNumber = itemView.findViewById(R.id.tv_phone_number);
            txtDate = itemView.findViewById(R.id.tv_date);
            lnExtend = itemView.findViewById(R.id.ln_extend_view);

            txtInStock = itemView.findViewById(R.id.tv_in_stock);
            txtMaintanceFee = itemView.findViewById(R.id.tv_maintance_fee);
            txtRegister = itemView.findViewById(R.id.tv_register_day);
        }


        public void bindData(final BuyNumber bn) {
            // Both branches set all four views because holders are recycled; setting only one
            // state would leave the previous row's visibility on a reused view.
            if (isRegister) {
                lnExtend.setVisibility(View.GONE);
                txtInStock.setVisibility(View.GONE);
                txtDate.setVisibility(View.VISIBLE);
                txtRegister.setVisibility(View.VISIBLE);
            } else {
                lnExtend.setVisibility(View.VISIBLE);
                txtInStock.setVisibility(View.VISIBLE);
                txtDate.setVisibility(View.GONE);
                txtRegister.setVisibility(View.GONE);
            }

            txtInStock.setText(mContext.getResources().getString(R.string.my_number_instock));
            txPhoneNumber.setText(bn.getIsdn());
            // The label is bold, then the fee is bold and green with a dollar sign in front; a fee
            // of 5 renders as the label followed by $5. The whole string is parsed as HTML, so the
            // fee text becomes part of the markup.
            setHtmlText(txtMaintanceFee, "<b>" + mContext.getResources().getString(R.string.transaction_detail_maintenance_fee) + "</b>  <font color=\"#1CA61A\"><b>$" + bn.getFee() + "</b></font>");
            txtDate.setText(bn.getRegisterDate());

            // A new listener replaces the old one on each bind. getAdapterPosition is read at
            // click time, so it reflects moves since binding, and it can be
            // RecyclerView.NO_POSITION if the row has been removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }

        private void setHtmlText(TextView tv, String text) {
            // Android N added the Html.fromHtml overload that takes flags; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                tv.setText(Html.fromHtml(text));
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
