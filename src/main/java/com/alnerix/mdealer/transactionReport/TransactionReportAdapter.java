/*
 * Shows a transaction history list built from a mixed list, where a null entry is a loading row,
 * position 0 is a day-count header bound from a String, and every other entry is a BuyNumber row.
 * getItemViewType picks the row type from the list contents. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the entry to the type that holder expects. The
 * isRegister flag, set from outside through setRegister, switches every item row between a
 * register layout and a transaction layout. It is read only at bind time, so rows already on
 * screen keep their old look until they are bound again. Taps on the expand arrow go to the
 * OnItemClickListener with the row's adapter position.
 */
package com.alnerix.mdealer.transactionReport;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.BO.BuyNumber;
import com.alnerix.mdealer.R;

import java.util.ArrayList;
import java.util.List;

class TransactionReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    public static final boolean IS_USE_ITEM_LOADING = false;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; the three
     * values must stay distinct.
     */
    private final int TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private static int TYPE_TIME = 2;
    private Context mContext;
    /**
     * Holds BuyNumber, String or null entries and is the caller's list itself, not a copy, so the
     * caller's changes show up once a notify call is made.
     */
    private List<Object> itemList;
    private OnItemClickListener onItemClickListener;
    /**
     * When true, every item row shows its register date and a fixed register label, and the expand
     * controls are hidden.
     */
    private boolean isRegister;

    public TransactionReportAdapter(Context mContext, ArrayList<Object> itemList, OnItemClickListener
            itemClickListener) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.onItemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = null;
        if (viewType == TYPE_ITEM) {
            view = inflater.inflate(R.layout.item_transaction_report, parent, false);
            holder = new ItemHolder(view);
        } else if (viewType == TYPE_TIME) {
            view = inflater.inflate(R.layout.item_transaction_report_day, parent, false);
            holder = new TimeHolder(view);
        } else {
            // Any view type other than item or time, which in practice is the loading code, gets
            // the loading layout.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Loading holders have nothing to bind, so only the item and time types are handled.
        int type = holder.getItemViewType();
        if (type == TYPE_ITEM) {
            ((ItemHolder) holder).bindData((BuyNumber) itemList.get(position));
        } else if (type == TYPE_TIME) {
            ((TimeHolder) holder).bindData((String) itemList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null is checked before position, so a null at position 0 gives a loading row, not the
        // header. For example, ["3", buy1, null] yields TIME, ITEM, LOADING.
        if (itemList.get(position) == null) {
            return VIEW_TYPE_LOADING;
        } else if (position == 0) {
            return TYPE_TIME;
        } else {
            return TYPE_ITEM;
        }
    }

    public void setRegister(boolean register) {
        isRegister = register;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView txtDate, txtName, txtDealerNumber, txContent, txPhoneNumber;
        public LinearLayout lnExtend;
        public ImageView imvExpand;

        public ItemHolder(View itemView) {
            super(itemView);

            imvExpand = (ImageView) itemView.findViewById(R.id.iv_expand);
            txtName = (TextView) itemView.findViewById(R.id.tv_name);
            txPhoneNumber = (TextView) itemView.findViewById(R.id.tv_phone_number);
            txtDate = (TextView) itemView.findViewById(R.id.tv_date);
            txtDealerNumber = (TextView) itemView.findViewById(R.id.tv_dealer_number);
            txContent = (TextView) itemView.findViewById(R.id.tv_content);
            lnExtend = (LinearLayout) itemView.findViewById(R.id.ln_extend_view);
        }

        public void bindData(BuyNumber model) {

            // In register mode the row cannot expand, so the extension panel and arrow are hidden
            // whatever isExpand holds.
            if (isRegister) {
                txtDate.setText(model.getRegisterDate());
                lnExtend.setVisibility(View.GONE);
                imvExpand.setVisibility(View.GONE);
                txtName.setTextColor(mContext.getResources().getColor(R.color.text_amount_color));
                txtName.setText(mContext.getResources().getString(R.string.transaction_report_register));
            } else {

                txtDate.setText(model.getCreateDate());
                imvExpand.setVisibility(View.VISIBLE);
                txtName.setText(model.getReceiveName());
                txtName.setTextColor(mContext.getResources().getColor(R.color.bpblack));
                // The expand state on the model decides the panel visibility, and a 180-degree
                // turn flips the arrow to show that the row is open.
                if (model.isExpand()) {
                    lnExtend.setVisibility(View.VISIBLE);
                    imvExpand.setRotation(180);
                } else {
                    lnExtend.setVisibility(View.GONE);
                    imvExpand.setRotation(0);
                }
            }


            txPhoneNumber.setText(model.getIsdn());

            // Only the label sits inside the b tags, so the label renders bold and the staff name
            // follows in normal weight after two spaces.
            setHtmlText(txtDealerNumber, "<b>" + mContext.getResources().getString(R.string.transaction_report_dealer_number) + "</b>  " + model.getStaffName());

            setHtmlText(txContent, "<b>" + mContext.getResources().getString(R.string.transaction_detail_content) + "</b>  <font color=\"#757575\">" + model.getContent() + "</font>");

            // The listener is set again on each bind. getAdapterPosition is read at click time, so
            // the position reflects the row's current place rather than the place it had when
            // bound.
            imvExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onExpandClick(getAdapterPosition());
                }
            });
        }

        private void setHtmlText(TextView textView, String content) {
            // On API 24 and later the overload that takes a mode flag is used, because older
            // releases only have the single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
            } else {
                textView.setText(Html.fromHtml(content));
            }
        }

    }

    public class TimeHolder extends RecyclerView.ViewHolder {
        public TextView txtTime;

        public TimeHolder(View itemView) {
            super(itemView);
            txtTime = (TextView) itemView.findViewById(R.id.tv_total_day);
        }

        /**
         * Joins the count and the localized suffix with a space, so "3" becomes "3 " followed by
         * the day-ago text.
         */
        public void bindData(String totalDay) {
            String strDay = totalDay + " " + mContext.getResources().getString(R.string.transaction_report_day_ago);
            txtTime.setText(strDay);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Both callbacks take the index into the adapter's list, which is the value getAdapterPosition
     * returns for the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onExpandClick(int position);

    }
}
