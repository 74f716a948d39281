/*
 * Renders each InfoDealerType as a row showing its title, transaction count and total amount,
 * colored by the resource id stored in the item. It keeps the caller's list reference rather than
 * a copy. Rows therefore refresh when the activity changes that list in place and calls
 * notifyDataSetChanged.
 */
package com.alnerix.mdealer.multiLevelAgentManagment;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.utils.Utils;

import java.util.List;

public class RecyclerDealerInfoAdapter extends RecyclerView.Adapter<RecyclerDealerInfoAdapter.ViewHolder> {

    private List<InfoDealer.InfoDealerType> mDealerTypes;

    public RecyclerDealerInfoAdapter(List<InfoDealer.InfoDealerType> mDealerTypes) {
        this.mDealerTypes = mDealerTypes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler_dealer_info, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.bindData(mDealerTypes.get(i));
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        if (mDealerTypes == null) return 0;
        return mDealerTypes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        TextView textTransactionTime;
        TextView textTotalAmount;
        View viewPoint;

        public ViewHolder(@NonNull View view) {
            super(view);
            textTitle = view.findViewById(R.id.text_title);
            textTransactionTime = view.findViewById(R.id.text_transaction_time);
            textTotalAmount = view.findViewById(R.id.text_total_amount);
            viewPoint = view.findViewById(R.id.view_point);
        }

        public void bindData(InfoDealer.InfoDealerType infoDealer) {
            textTitle.setText(infoDealer.getTitle());
            // getColor resolves the color resource id that the activity stored in the item.
            textTitle.setTextColor(itemView.getResources().getColor(infoDealer.getColor()));
            // The count is formatted through the shared number formatter, the same one used for
            // the balance.
            textTransactionTime.setText(Utils.formatNumber(Integer.valueOf(infoDealer.getTimes())));
            // String.valueOf turns a null amount into the text "null" before it reaches the USD
            // formatter.
            textTotalAmount.setText(Utils.formatToUSD(String.valueOf(infoDealer.getAmount())));
            // setBackgroundTintList exists only from API 21. Older devices keep the dot's
            // background from the layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewPoint.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), infoDealer.getColor()));
            }
        }
    }
}
