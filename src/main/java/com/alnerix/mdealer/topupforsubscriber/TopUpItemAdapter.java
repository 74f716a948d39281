/*
 * Supplies the selectable top-up amount chips for one currency. The constructor fills the list
 * from the USD or KHR enum. onBindViewHolder formats each value into a view and records the holder
 * in a map keyed by the value's text. A click marks that holder as the single selected chip and
 * reports the value to the listener. The hosting screen reads the selection and the map to mirror
 * typed amounts onto the chips.
 */
package com.alnerix.mdealer.topupforsubscriber;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopUpItemAdapter extends RecyclerView.Adapter<TopUpItemAdapter.ViewHolder> {
    /**
     * Any code other than USD_TYPE loads the KHR list, but only KHR_TYPE switches bind to the
     * suffix format.
     */
    public static final int USD_TYPE = 1001;
    public static final int KHR_TYPE = 1002;

    private List<TopUpItems> items = new ArrayList<>();
    private EventListener listener;
    /**
     * The one highlighted chip, or null; set by a click and reset by clearSelection.
     */
    private ViewHolder selectedItem;
    /**
     * Maps an amount's decimal text, e.g. "5" or "5000", to the holder last bound for it; put
     * never removes a holder's earlier key.
     */
    private Map<String, ViewHolder> viewHolderMap;
    private int type;

    public int getTopUpType() {
        return type;
    }

    public void replaceToUSDItems() {
        items.clear();
        items.addAll(Arrays.asList(TopUpUSDItems.values()));
    }

    public void replaceToKHRItems() {
        items.clear();
        items.addAll(Arrays.asList(TopUpKHRItems.values()));
    }

    public TopUpItemAdapter(EventListener listener, int type) {
        this.listener = listener;
        this.viewHolderMap = new HashMap<>();
        this.type = type;

        if (type == USD_TYPE) {
            replaceToUSDItems();
        } else {
            replaceToKHRItems();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The key is String.valueOf of the value, matching the plain text the activity looks up.
        holder.bind(items.get(position).getValue());
        viewHolderMap.put(String.valueOf(items.get(position).getValue()), holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface EventListener {
        void onTopUpItemClicked(int itemValue);
    }

    public Map<String, ViewHolder> getViewHolderMap() {
        return viewHolderMap;
    }

    public ViewHolder getSelectedItem() {
        return selectedItem;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvItemValue;
        private FrameLayout itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            tvItemValue = itemView.findViewById(R.id.itemValue);
            itemContainer = itemView.findViewById(R.id.itemContainer);
        }

        public void bind(final int value) {
            // Example: USD value 20 becomes "$20"; with KHR_TYPE, 5000 becomes "5000" followed by
            // the currency sign.
            String currency = String.format("$%s", value);

            if (type == KHR_TYPE) {
                currency = String.format("%s\u17db", value);
            }

            tvItemValue.setText(currency);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the already selected chip does nothing, so a click fired back from
                    // the amount field's watcher does not notify the listener again.
                    if (selectedItem != ViewHolder.this) {
                        if (selectedItem != null) {
                            selectedItem.clearSelection();
                        }
                        // Selection is set before the listener runs, so a synchronous performClick
                        // caused by the listener finds this chip already selected.
                        selectedItem = ViewHolder.this;
                        itemContainer.setBackgroundResource(R.drawable.bg_rounded_gd_gold_to_red);
                        tvItemValue.setTextColor(itemView.getResources().getColor(R.color.white));
                        listener.onTopUpItemClicked(value);
                    }
                }
            });
        }

        public void clearSelection() {
            itemContainer.setBackgroundResource(R.color.white);
            tvItemValue.setTextColor(itemView.getResources().getColor(R.color.color_primary));
            // Nulls the adapter-wide selection whichever holder this is, so it is meant to be
            // called on the selected holder.
            selectedItem = null;
        }
    }

    public interface TopUpItems {
        int getValue();
    }

    public enum TopUpUSDItems implements TopUpItems {
        ONE_DOLLAR(1),
        TWO_DOLLAR(2),
        FIVE_DOLLAR(5),
        TEN_DOLLAR(10),
        TWENTY_DOLLAR(20),
        FIFTY_DOLLAR(50);

        public int value;

        TopUpUSDItems(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum TopUpKHRItems implements TopUpItems {
        FIVE_THOUSAND_RIEL(5000);

        public int value;

        TopUpKHRItems(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
