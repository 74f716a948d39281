/*
 * Renders the shared list of BuyNumber objects as rows showing the number and a rounded price.
 * Every view type inflates the same item layout into an ItemHolder. Its bindData fills the text
 * and forwards taps to the listener given to the constructor.
 */
package com.alnerix.mdealer.listNumber;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.BO.BuyNumber;
import com.alnerix.mdealer.R;

import java.util.ArrayList;
import java.util.List;

class ListNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public static final boolean IS_USE_ITEM_LOADING = false;

    /**
     * Kept by reference, not copied, so changes the activity makes to its dataset show up after
     * notifyDataSetChanged.
     */
    private List<BuyNumber> itemList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;

    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    public ListNumberAdapter(Context mContext, ArrayList<BuyNumber> itemList, OnItemClickListener _onItemClickListener) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.onItemClickListener = _onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_number, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Only an ItemHolder is bound. Since onCreateViewHolder always returns one, every row is
        // bound.
        if (holder instanceof ItemHolder) {
            BuyNumber buyNumber = itemList.get(position);
            ((ItemHolder) holder).bindData(buyNumber);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry reports VIEW_TYPE_LOADING and any other entry VIEW_TYPE_ITEM.
        return (itemList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView tvPhoneNumber;
        public TextView tvAmount;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            tvPhoneNumber = itemView.findViewById(R.id.tv_phone_number);
            tvAmount = itemView.findViewById(R.id.tv_amount);
        }

        public void bindData(BuyNumber buyNumber){
            String startText = mContext.getResources().getString(R.string.sim_store_amount);
            // The price is parsed as a double, rounded to the nearest whole number and wrapped in
            // bold green HTML; for example, "12.6" becomes $13. A non-numeric price throws
            // NumberFormatException here.
            String endText = "  <font color=\"#1CA61A\"><b>$" + Math.round(Double.parseDouble(buyNumber.getPrice())) + "</b></font>";

            // From API 24 the flagged fromHtml overload is used; older releases only have the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvAmount.setText(Html.fromHtml(startText + endText, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvAmount.setText(Html.fromHtml(startText + endText));
            }
            tvPhoneNumber.setText(buyNumber.getIsdn());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so the index matches the current
                    // list even if rows moved after binding.
                    onItemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
