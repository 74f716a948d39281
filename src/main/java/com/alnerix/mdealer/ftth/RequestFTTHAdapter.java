/*
 * Turns each RegOnlineFtthInfo in a list into a row showing the id, speed, bold customer name, an
 * optional colored dot, and label-prefixed phone, email and address. The list is held by
 * reference, so the owner changes it in place and calls notifyDataSetChanged to refresh the rows.
 * Tapping a row opens FTTHDetailRequestActivity with that item passed as the "REQUEST" extra.
 */
package com.alnerix.mdealer.ftth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;

import java.util.List;

public class RequestFTTHAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    public static final boolean IS_USE_ITEM_LOADING = false;

    private List<RegOnlineFtthInfo> mDataSet;
    private Context mContext;

    public RequestFTTHAdapter(List<RegOnlineFtthInfo> mDataSet, Context mContext) {
        this.mDataSet = mDataSet;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request_ftht, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;

                final RegOnlineFtthInfo request = mDataSet.get(position);
                StyleSpan boldSpan;
                boldSpan = new StyleSpan(Typeface.BOLD);
                itemHolder.tvRequestId.setText(mContext.getString(R.string.request_id) + " " + request.getId());
                itemHolder.tvSpeed.setText(request.getSpeed());
                // A null or empty name becomes "", so the span below still has valid bounds of 0
                // to 0.
                SpannableString spannableTitle = new SpannableString(
                        TextUtils.isEmpty(request.getCustomerName()) ? "" : request.getCustomerName());
                spannableTitle.setSpan(boldSpan, 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemHolder.tvCustomerName.setText(spannableTitle);

                // A missing color hides the dot. VISIBLE has to be set explicitly because a
                // recycled row may have been hidden by an earlier binding.
                if (TextUtils.isEmpty(request.getColor())) {
                    itemHolder.ivDot.setVisibility(View.GONE);
                } else {
                    itemHolder.ivDot.setVisibility(View.VISIBLE);
                    // Color.parseColor throws on a malformed string. The dot is then hidden and
                    // the rest of this row is still bound.
                    try {
                        itemHolder.ivDot.setColorFilter(Color.parseColor(request.getColor()));
                    } catch (IllegalArgumentException e) {
                        itemHolder.ivDot.setVisibility(View.GONE);
                    }
                }

                spannableTitle = new SpannableString(mContext.getString(R.string.phone_title) + " " +
                        request.getCustomerPhone());
                // Only the label is bolded: for a label of length 6 the span covers 0 to 6, and
                // the space and value after it stay normal. Java string concatenation shows a null
                // value as the text "null".
                spannableTitle.setSpan(boldSpan, 0, mContext.getString(R.string.phone_title).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemHolder.tvPhone.setText(spannableTitle);
                spannableTitle = new SpannableString(mContext.getString(R.string.email_title) + " " +
                        request.getCustomerMail());
                spannableTitle.setSpan(boldSpan, 0, mContext.getString(R.string.email_title).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemHolder.tvEmail.setText(spannableTitle);
                spannableTitle = new SpannableString(mContext.getString(R.string.address_title) + " " +
                        request.getAddress());
                spannableTitle.setSpan(boldSpan, 0, mContext.getString(R.string.address_title).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemHolder.tvAddress.setText(spannableTitle);

                // The listener captures this position's item and is replaced on every bind, so a
                // recycled row opens the request it now shows.
                itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, FTTHDetailRequestActivity.class);
                        // putExtra accepts the item only because its type is Serializable or
                        // Parcelable.
                        intent.putExtra("REQUEST", request);
                        mContext.startActivity(intent);
                    }
                });

            }
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mDataSet == null) return 0;
        return mDataSet.size();
    }

    /**
     * Each child view is looked up once per inflated row, so later bindings reuse these
     * references.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvCustomerName, tvSpeed, tvRequestId, tvPhone, tvEmail, tvAddress;
        ImageView ivDot;
        RelativeLayout rootView;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvCustomerName = (TextView) itemView.findViewById(R.id.tvCustomerName);
            ivDot = (ImageView) itemView.findViewById(R.id.ivDot);
            tvSpeed = (TextView) itemView.findViewById(R.id.tvSpeed);
            tvRequestId = (TextView) itemView.findViewById(R.id.tvRequestId);
            tvPhone = (TextView) itemView.findViewById(R.id.tvPhone);
            tvEmail = (TextView) itemView.findViewById(R.id.tvEmail);
            tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            rootView = (RelativeLayout) itemView.findViewById(R.id.rootView);
        }
    }
}
