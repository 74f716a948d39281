/*
 * Fills a RecyclerView with one row per SimInfo, showing a row number, the serial, the create date
 * as the scan date, and the active date. It keeps the caller's list by reference, so the caller's
 * changes appear after a notify call.
 */
package com.alnerix.mdealer.BonusScore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.BO.SimInfo;
import com.alnerix.mdealer.R;

import java.util.List;

public class SimInfoAdapter extends RecyclerView.Adapter<SimInfoAdapter.ItemViewHolder> {

    private List<SimInfo> dataset;

    public SimInfoAdapter(List<SimInfo> dataset) {
        this.dataset = dataset;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sim_info_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        SimInfo simInfo = dataset.get(position);
        // Row numbers start at 1, so position 0 shows "1".
        holder.setStt(position + 1);
        holder.setSerial(simInfo.getSerial());
        holder.setScanDate(simInfo.getCreate_date());
        holder.setActiveDate(simInfo.getActive_date());
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on every call, so it follows the caller's clear and addAll.
        return dataset.size();
    }

    /**
     * Looks up the four text views once per row view, so rebinding only sets their text.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvStt, tvSerial, tvScanDate, tvActiveDate;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            tvStt = itemView.findViewById(R.id.tvStt);
            tvSerial = itemView.findViewById(R.id.tvSerial);
            tvScanDate = itemView.findViewById(R.id.tvScanDate);
            tvActiveDate = itemView.findViewById(R.id.tvActiveDate);
        }

        public void setStt(int stt) {
            tvStt.setText(String.valueOf(stt));
        }

        public void setSerial(String serial) {
            tvSerial.setText(serial);
        }

        public void setScanDate(String scanDate) {
            tvScanDate.setText(scanDate);
        }

        public void setActiveDate(String activeDate) {
            tvActiveDate.setText(activeDate);
        }
    }
}
