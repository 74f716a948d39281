/*
 * Shows SubscriberRecord entries in a RecyclerView, each row with a number and a formatted price.
 * A constructor flag picks between two row layouts and sets where the click is caught. On a
 * registration row the whole row is clickable; otherwise only its connect image is. Either way the
 * shared listener receives the row view. The bound record's id, number and price are kept on the
 * row's holder and exposed through its getters.
 */
package com.alnerix.mdealer.subscriber;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.BO.SubscriberRecord;
import com.alnerix.mdealer.R;

import java.util.List;

public class SubscriberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final boolean IS_USE_ITEM_LOADING = false;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final String TAG = SubscriberAdapter.class.getSimpleName();
    private List<SubscriberRecord> mDataSet;
    private View.OnClickListener mListener;
    /**
     * Fixed at construction; it picks the layout and the click target for every row.
     */
    private boolean isRegisterSubscriber;


    public SubscriberAdapter(List<SubscriberRecord> mDataSet, View.OnClickListener mListener, boolean isRegisterSubscriber) {
        this.mDataSet = mDataSet;
        this.mListener = mListener;
        this.isRegisterSubscriber = isRegisterSubscriber;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v;
        // Only ItemViewHolder is created here, whatever view type is passed in.
        if (isRegisterSubscriber) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_subscriber_record, parent, false);
            // The listener is forwarded the row view itself.
            final View clickedView = v;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(clickedView);
                }
            });
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sample_subscriber_record, parent, false);
            // Captures the row so the listener gets the whole row rather than the tapped image.
            final View clickedView = v;
            v.findViewById(R.id.imgConnect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(clickedView);
                }
            });
        }
        return new ItemViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any exception while binding, such as an out-of-range position, is logged under TAG, and
        // the row keeps whatever was set before the failure.
        try {
            if (holder instanceof ItemViewHolder) {

                ItemViewHolder itemHolder = (ItemViewHolder) holder;

                TextView tvPhoneNumber = itemHolder.getTvPhoneNumber();
                TextView tvPrice = itemHolder.getTvPrice();
                SubscriberRecord subscriberRecord = mDataSet.get(position);

                tvPhoneNumber.setText(subscriberRecord.getIsdn());
                // The record's price is passed to String.format with the localized price_2f_usd
                // pattern.
                tvPrice.setText(String.format(tvPrice.getContext().getResources().getString(R.string.price_2f_usd), subscriberRecord.getPrice()));

                // These values are kept on the holder and can be read through getId,
                // getPhoneNumber and getIsdnPrice.
                itemHolder.id = subscriberRecord.getId();
                itemHolder.phoneNumber = subscriberRecord.getIsdn();
                itemHolder.isdnPrice = subscriberRecord.getPrice();

            } else if (holder instanceof LoadingViewHolder) {

            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mDataSet == null) ? 0 : mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list is reported as the loading type; any other entry is reported as
        // an item.
        return (mDataSet.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Holds the two text views, looked up once per row, plus the id, number and price of the last
     * record bound to it.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvPhoneNumber, tvPrice;
        int id;
        String phoneNumber, isdnPrice;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvPhoneNumber = itemView.findViewById(R.id.tvPhoneNumber);
            tvPrice = itemView.findViewById(R.id.tvPrice);
        }

        public int getId() {
            return id;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getIsdnPrice() {
            return isdnPrice;
        }

        public TextView getTvPhoneNumber() {
            return tvPhoneNumber;
        }

        public TextView getTvPrice() {
            return tvPrice;
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

}
