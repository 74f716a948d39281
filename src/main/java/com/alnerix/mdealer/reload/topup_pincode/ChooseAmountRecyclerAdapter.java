/*
 * Shows a list of amount strings as tappable items and reports the tapped amount through a
 * callback. It keeps one selected position, which onAmountChange or a click sets; a full rebind
 * then gives that row the selected background. Clicks only change the highlight when the adapter
 * was built with highlighting turned on.
 */
package com.alnerix.mdealer.reload.topup_pincode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;

import java.util.List;

public class ChooseAmountRecyclerAdapter extends RecyclerView.Adapter<ChooseAmountRecyclerAdapter.ViewHolder> {
    List<String> amounts;
    ChooseAmountCallback mCallback;
    /**
     * Index of the highlighted row; -1 means no row is highlighted.
     */
    int select_index = -1;
    private boolean highLightAble;

    /**
     * Leaves highlighting off, so clicks report the amount but never move the selection.
     */
    public ChooseAmountRecyclerAdapter(List<String> amounts, ChooseAmountCallback callback) {
        this.amounts = amounts;
        this.mCallback = callback;

    }

    public ChooseAmountRecyclerAdapter(List<String> amounts, ChooseAmountCallback callback, boolean highLightAble) {
        this.amounts = amounts;
        this.mCallback = callback;
        this.highLightAble = highLightAble;
    }

    public void onAmountChange(String amount) {
        // Normalize to a single trailing "$" so it matches the list entries
        String regex = "[$]";
        // For example, "$10" and "10" both become "10$". If no entry matches, indexOf gives -1 and
        // every highlight is cleared.
        amount = amount.replaceAll(regex, "");
        amount = amount + "$";
        select_index = amounts.indexOf(amount);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_recycler_choose_amount, viewGroup, false);
        return new ViewHolder(view, mCallback);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // This listener replaces the one the holder's constructor set. It uses the position
        // captured at bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (highLightAble) {
                    select_index = position;
                    notifyDataSetChanged();
                }
                mCallback.onChooseAmountClick(amounts.get(position));
            }
        });
        // Rebinding every row is what moves the selected background after select_index changes.
        viewHolder.bindData(amounts.get(position), select_index == position);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is drawn.
        return amounts == null ? 0 : amounts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ChooseAmountCallback mCallback;
        TextView textAmount;

        String mAmount;

        public ViewHolder(View itemView, ChooseAmountCallback callback) {
            super(itemView);
            mCallback = callback;
            textAmount = itemView.findViewById(R.id.text_amount);
            // This listener only holds until the first bind, which replaces it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mCallback.onChooseAmountClick(mAmount);
                }
            });
        }

        public void bindData(String amount, boolean selected) {
            // The amount is stored for the constructor's click listener to report.
            mAmount = amount;
            textAmount.setText(amount);
            if (selected) {
                itemView.setBackground(itemView.getResources().getDrawable(R.drawable.bg_selected_amount));
            } else {
                itemView.setBackground(itemView.getResources().getDrawable(R.drawable.bg_round_conner_white));
            }
        }
    }

    interface ChooseAmountCallback {
        void onChooseAmountClick(String amount);
    }
}
