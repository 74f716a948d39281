/*
 * Shows one RecyclerView row per sub-dealer with name, phone and formatted limit. It reads the
 * list it is given in place, so the owner changes that list and calls notifyDataSetChanged. Each
 * row's option icon opens a popup menu, and the chosen item is passed with that row's dealer to
 * the callback given at construction.
 */
package com.alnerix.mdealer.dealerManagement;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.utils.Utils;

import java.util.List;

public class RecyclerSubDealerAdapter extends RecyclerView.Adapter<RecyclerSubDealerAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount and binding read its current contents.
     */
    private List<SubDealer> mSubDealers;
    private SubDealerMenuCallBack mMenuCallBack;

    public RecyclerSubDealerAdapter(List<SubDealer> subDealers, SubDealerMenuCallBack callBack) {
        this.mSubDealers = subDealers;
        this.mMenuCallBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_sub_dealer, parent, false);
        return new ViewHolder(view, mMenuCallBack);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindData(mSubDealers.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows rather than failing.
        return mSubDealers == null ? 0 : mSubDealers.size();
    }

    /**
     * Implemented by the owning screen; menuId is the id of the clicked menu view, such as
     * R.id.menu_edit.
     */
    interface SubDealerMenuCallBack {
        void onMenuClick(int menuId, SubDealer subDealer);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageOption;
        TextView textName;
        TextView textPhone;
        TextView textLimitAmount;
        /**
         * Replaced on every bind, so a recycled holder's menu acts on the dealer it currently
         * shows.
         */
        SubDealer mSubDealer;
        SubDealerMenuCallBack mCallBack;

        /**
         * Recreated on each tap of the option icon; onClick dismisses the popup opened last.
         */
        PopupWindow popupWindow;

        public ViewHolder(@NonNull View itemView, SubDealerMenuCallBack callBack) {
            super(itemView);
            mCallBack = callBack;
            textName = itemView.findViewById(R.id.text_name);
            textPhone = itemView.findViewById(R.id.text_phone);
            textLimitAmount = itemView.findViewById(R.id.text_limited_amount);
            imageOption = itemView.findViewById(R.id.image_option);
            imageOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu();
                }
            });

        }

        public void bindData(SubDealer subDealer) {
            this.mSubDealer = subDealer;
            textName.setText(mSubDealer.getName());
            textPhone.setText(mSubDealer.getPhoneNumber());
            textLimitAmount.setText(Utils.formatToUSD(mSubDealer.getLimitedAmount()));
        }

        private void showPopupMenu() {
            // inflate the layout of the popup window
            LayoutInflater inflater = LayoutInflater.from(imageOption.getContext());
            // Inflated with no parent because the popup window supplies its own container.
            View popupView = inflater.inflate(R.layout.menu_sub_dealer, null);

            // create the popup window
            int width = LinearLayout.LayoutParams.WRAP_CONTENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            boolean focusable = true; // lets taps outside the popup also dismiss it
            popupWindow = new PopupWindow(popupView, width, height, focusable);

            // show the popup window below the option icon
            if (Build.VERSION.SDK_INT >= 21)
                popupWindow.setElevation(8f);
            // The offsets are in pixels and move the popup 160 left and 40 up from the icon's
            // lower-left corner, so it overlaps the icon.
            popupWindow.showAsDropDown(imageOption, -160, -40);

            // handle click
            View contentView = popupWindow.getContentView();
            // All three items go to this holder's onClick, which tells them apart by view id.
            contentView.findViewById(R.id.menu_transfer).setOnClickListener(this);
            contentView.findViewById(R.id.menu_edit).setOnClickListener(this);
            contentView.findViewById(R.id.menu_remove).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Dismissed before the callback, so the popup is gone when the owner starts another
            // screen or opens the delete dialog.
            popupWindow.dismiss();
            mCallBack.onMenuClick(view.getId(), mSubDealer);
        }
    }
}
