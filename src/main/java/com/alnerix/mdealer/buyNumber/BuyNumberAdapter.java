/*
 * Supplies a fixed three-entry menu to a RecyclerView. The constructor builds one MasterButton
 * each for sim store, my number and transaction report, each with an icon and a title. Binding a
 * row sets its icon and title. A tap passes that button's id to the OnItemClickListener given by
 * the caller, which tells the entries apart by the constants below.
 */
package com.alnerix.mdealer.buyNumber;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.views.MasterButton;

import java.util.ArrayList;
import java.util.List;

class BuyNumberAdapter extends RecyclerView.Adapter<BuyNumberAdapter.ItemHolder> implements View.OnClickListener {

    private OnItemClickListener onItemClickListener;

    /**
     * Used as item ids; they also equal the list positions, because the constructor adds items in
     * this order.
     */
    static final int SIM_STORE = 0;
    static final int MY_NUMBER = 1;
    static final int TRANSACTION_REPORT = 2;

    public class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView imvIcon;
        public TextView txtName;

        public ItemHolder(View view) {
            super(view);
            imvIcon =  view.findViewById(R.id.imv_icon);
            txtName =  view.findViewById(R.id.tv_name);
        }

        public void bindData(MasterButton masterButton){
            imvIcon.setImageResource(masterButton.getImageId());
            txtName.setText(masterButton.getTitle());

            // The listener is set again on every bind, so a recycled row reports the id of the
            // item it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(masterButton.getId());
                }
            });
        }
    }

    private List<MasterButton> itemList = new ArrayList<>();
    private Context mContext;

    public BuyNumberAdapter(Context mContext, OnItemClickListener onItemClickListener) {
        // The order of these adds is the order shown on screen.
        itemList.add(MasterButton.from(SIM_STORE, R.drawable.ic_buynumber_sim_store, R.string.buy_number_sim_store));
        itemList.add(MasterButton.from(MY_NUMBER, R.drawable.ic_buynumber_my_number, R.string.buy_number_my_number));
        itemList.add(MasterButton.from(TRANSACTION_REPORT, R.drawable.ic_buynumber_transaction_report, R.string.buy_number_transaction_report));

        this.mContext = mContext;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_buy_number, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        MasterButton masterButton = itemList.get(position);
        holder.bindData(masterButton);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Receives the id of the tapped entry, one of the constants above.
     */
    public interface OnItemClickListener {
        void onItemClick(int itemId);
    }
}
