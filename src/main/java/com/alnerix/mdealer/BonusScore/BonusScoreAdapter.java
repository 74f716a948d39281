/*
 * Binds each StockSerial in the list it was given to a row showing a serial number, the model name
 * and its score. Each row's detail button calls back BonusScoreItem.onBonusScoreClick with that
 * row's stock model code.
 */
package com.alnerix.mdealer.BonusScore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.BO.StockSerial;
import com.alnerix.mdealer.R;

import java.util.List;

public class BonusScoreAdapter extends RecyclerView.Adapter<BonusScoreAdapter.ItemViewHolder> {
    /**
     * Same list instance that BonusScore refills in place, so the item count follows it after
     * notifyDataSetChanged.
     */
    private List<StockSerial> dataset;
    private BonusScore context;

    public BonusScoreAdapter(BonusScore context, List<StockSerial> dataset) {
        this.dataset = dataset;
        this.context = context;
    }

    @NonNull
    @Override
    public BonusScoreAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bonus_score_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BonusScoreAdapter.ItemViewHolder holder, int position) {
        StockSerial stockSerial = dataset.get(position);
        // Row numbers start at 1: position 0 shows "1".
        holder.setStt(position + 1);
        holder.setType(stockSerial.getStockModel());
        holder.setBonusScore(stockSerial.getTotal());
        holder.setStockModelCode(stockSerial.getStockModelCode());
        // A new listener is attached on every bind; it reads stockModelCode at click time, so a
        // recycled holder reports its current row.
        holder.setDetail(context);
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvStt;
        private TextView tvType;
        private TextView tvBonusScore;
        private ImageView btnDetail;
        /**
         * Set on each bind and read when the detail button is clicked.
         */
        private String stockModelCode;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvStt = itemView.findViewById(R.id.tvStt);
            tvType = itemView.findViewById(R.id.tvType);
            tvBonusScore = itemView.findViewById(R.id.tvBonusScore);
            btnDetail = itemView.findViewById(R.id.btnDetail);
        }

        public void setStt(int stt) {
            tvStt.setText(String.valueOf(stt));
        }

        public void setType(String type) {
            tvType.setText(type);
        }

        public void setBonusScore(String score) {
            tvBonusScore.setText(score);
        }

        public void setStockModelCode(String stockModelCode) {
            this.stockModelCode = stockModelCode;
        }

        public void setDetail(BonusScoreItem detailLsn) {
            btnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailLsn.onBonusScoreClick(stockModelCode);
                }
            });
        }
    }

    /**
     * Implemented by BonusScore to open the detail screen for a clicked row.
     */
    public interface BonusScoreItem {
        void onBonusScoreClick(String stockModelCode);
    }
}
