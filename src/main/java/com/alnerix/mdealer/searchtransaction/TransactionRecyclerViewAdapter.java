/*
 * Feeds transaction rows to a RecyclerView from a list in which a null entry stands for a loading
 * row at the end of a page. Each model's own type number serves as the view type and chooses
 * between a compact and a full row layout, and the full layout hides empty optional fields and
 * offers an expandable details area. Paging works through three calls: addLoadingModel appends the
 * placeholder, updateListTransaction replaces it with the next page, and intListTransaction starts
 * the list over.
 */
package com.alnerix.mdealer.searchtransaction;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;
import com.alnerix.mdealer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TransactionRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type value reserved for the null placeholder row; because getItemViewType returns the
     * model's type as is, a model whose own type is 0 would also get the loading layout.
     */
    private final int VIEW_TYPE_LOADING = 0;
    /**
     * Holds the list given to the constructor by reference, so the update, init and loading
     * methods change the caller's list as well.
     */
    private List<TransactionModel> mValues;

    public TransactionRecyclerViewAdapter(ArrayList<TransactionModel> items) {
        mValues = items;
    }

    public List<TransactionModel> getListTransaction() {
        return mValues;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The view type is the model's transaction type (see getItemViewType), so each type value
        // maps to one of three layouts.
        if (viewType == VIEW_TYPE_LOADING) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            viewHolder = new ItemLoadingViewHolder(rootView);
        } else if (viewType == 2 || viewType == 3) {
            // types 2 and 3 use the compact reload layout
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reload, parent, false);
            viewHolder = new ViewHolderReload(rootView);
        } else {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction, parent, false);
            viewHolder = new ViewHolderTransaction(rootView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolderGeneric, int position) {
        if (viewHolderGeneric instanceof TransactionRecyclerViewAdapter.ItemLoadingViewHolder) {
            // loading row has nothing to bind
        } else {
            // The branch checks the view type rather than the holder class, so it must agree with
            // onCreateViewHolder for the cast below to succeed.
            int viewType = viewHolderGeneric.getItemViewType();
            if (viewType == 2 || viewType == 3) {
                ViewHolderReload holder = (ViewHolderReload) viewHolderGeneric;
                holder.mItem = mValues.get(position);
                TransactionModel mItem = holder.mItem;
                // Colour parsing has its own try so that a bad colour value still lets the type,
                // phone, time and amount be shown.
                try {
                    holder.tv_type.setTextColor(Color.parseColor(TransactionModel.getColorTypeById(mItem.getType())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.tv_type.setText(TransactionModel.getTypeById(holder.mView, mItem.getType()));
                holder.tv_phone.setText(mItem.getPhoneNumber());
                holder.tv_time.setText(mItem.getTransTime());
                try {
                    String amount = mItem.getAmount();
                    // An empty amount is blanked explicitly, since a recycled holder would
                    // otherwise keep the previous row's amount.
                    if (!TextUtils.isEmpty(amount)) {
                        holder.tv_amount.setText(Utils.formatToUSD(amount));
                    } else {
                        holder.tv_amount.setText("");
                    }
                } catch (Exception ignored) {
                }

            } else {
                final ViewHolderTransaction holder = (ViewHolderTransaction) viewHolderGeneric;
                holder.mItem = mValues.get(position);

                TransactionModel mItem = holder.mItem;
                // A single try covers every field here, so an exception stops binding at the point
                // where it is thrown.
                try {
                    holder.tv_type.setTextColor(Color.parseColor(TransactionModel.getColorTypeById(mItem.getType())));
                    holder.tv_type.setText(TransactionModel.getTypeById(((ViewHolderTransaction) viewHolderGeneric).mView, mItem.getType()));
                    holder.tv_name.setText(mItem.getName());
                    holder.tv_phone.setText(mItem.getPhoneNumber());
                    holder.tv_time.setText(mItem.getTransTime());
                    holder.tv_amount.setText(Utils.formatToUSD(mItem.getAmount()));

                    // Each optional field hides its whole container when empty and shows it again
                    // when present, so recycled rows don't keep the visibility of an earlier row.
                    if (TextUtils.isEmpty(mItem.getAmountLimit())) {
                        holder.container_amountLimit.setVisibility(View.GONE);
                    } else {
                        holder.tv_amountLimit.setText(Utils.formatToUSD(mItem.getAmountLimit()));
                        holder.container_amountLimit.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.isEmpty(mItem.getAmountAfterDis())) {
                        holder.container_amountAfterDis.setVisibility(View.GONE);
                    } else {
                        holder.tv_amountAfterDis.setText(Utils.formatToUSD(mItem.getAmountAfterDis()));
                        holder.container_amountAfterDis.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.isEmpty(mItem.getContent())) {
                        holder.container_content.setVisibility(View.GONE);
                    } else {
                        holder.container_content.setVisibility(View.VISIBLE);
                        holder.tv_content.setText(mItem.getContent());
                    }
                    // The listener is replaced on every bind; the expanded state lives only in the
                    // container's visibility, not in the model, and binding doesn't reset it.
                    holder.img_show_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only GONE and VISIBLE are toggled; an INVISIBLE container is left as
                            // it is.
                            switch (holder.container_show_more.getVisibility()) {
                                case View.GONE:
                                    holder.container_show_more.setVisibility(View.VISIBLE);
                                    holder.img_show_more.setImageResource(R.drawable.ic_up);
                                    break;
                                case View.VISIBLE:
                                    holder.container_show_more.setVisibility(View.GONE);
                                    holder.img_show_more.setImageResource(R.drawable.ic_down);
                                    break;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become loading rows; any other entry uses its transaction type as the view
        // type.
        return mValues.get(position) == null ? VIEW_TYPE_LOADING : mValues.get(position).getType();
    }

    /**
     * Holder for the full row layout: views are looked up once when the row is inflated and are
     * reused on every bind.
     */
    public class ViewHolderTransaction extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tv_type;
        public final TextView tv_name;
        public final TextView tv_phone;
        public final TextView tv_time;
        public final TextView tv_amountLimit;
        public final TextView tv_amount;
        public final TextView tv_amountAfterDis;
        public final TextView tv_content;
        public final ImageView img_show_more;
        public final LinearLayout container_show_more;
        public final LinearLayout container_content;
        public final RelativeLayout container_amountAfterDis;
        public final RelativeLayout container_amountLimit;
        public TransactionModel mItem;

        public ViewHolderTransaction(View view) {
            super(view);
            mView = view;

            tv_type = (TextView) view.findViewById(R.id.tv_type);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_amountLimit = (TextView) view.findViewById(R.id.tv_amountLimit);
            tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            tv_amountAfterDis = (TextView) view.findViewById(R.id.tv_amountAfterDis);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            img_show_more = (ImageView) view.findViewById(R.id.img_show_more);
            container_show_more = (LinearLayout) view.findViewById(R.id.container_show_more);
            container_content = (LinearLayout) view.findViewById(R.id.container_content);
            container_amountAfterDis = (RelativeLayout) view.findViewById(R.id.container_amountAfterDis);
            container_amountLimit = (RelativeLayout) view.findViewById(R.id.container_amountLimit);
        }

    }

    /**
     * Holder for the compact row, which shows only the type, amount, time and phone.
     */
    public class ViewHolderReload extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tv_type;
        public final TextView tv_amount;
        public final TextView tv_time;
        public final TextView tv_phone;
        public TransactionModel mItem;

        public ViewHolderReload(View view) {
            super(view);
            mView = view;
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        }
    }

    @Override
    public int getItemCount() {
        // Null placeholders are counted too, so a loading row shows as the last item.
        return mValues.size();
    }

    /**
     * Appends the next page, removing a trailing loading placeholder first; the list must not be
     * empty, since get(size - 1) throws on an empty list, and with no list only a refresh happens.
     */
    public void updateListTransaction(List<TransactionModel> listTransaction) {
        if (mValues != null) {
            if (mValues.get(mValues.size() - 1) == null) {
                mValues.remove(mValues.size() - 1);
            }
            mValues.addAll(listTransaction);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces every row with the given ones, creating a list if none is held; the elements are
     * copied in, so later changes to the argument don't affect the adapter.
     */
    public void intListTransaction(List<TransactionModel> listTransaction) {
        if (mValues == null) {
            mValues = new ArrayList<>();
        } else {
            mValues.clear();
        }
        mValues.addAll(listTransaction);
        notifyDataSetChanged();
    }

    /**
     * Appends the null placeholder that getItemViewType maps to a loading row; the next
     * updateListTransaction removes it, and a list must already be held.
     */
    public void addLoadingModel() {
        mValues.add(null);
        notifyItemInserted(mValues.size() - 1);
    }

    /**
     * Holder for the placeholder row, which onBindViewHolder leaves untouched.
     */
    private class ItemLoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        public ItemLoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
