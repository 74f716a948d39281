/*
 * Draws six OTP indicator dots, shown filled for each character typed so far and outlined for the
 * rest. InputOtpFragment updates the count through setOtpLength on every text change.
 */
package com.alnerix.mdealer.reload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;

public class OtpRecyclerAdapter extends RecyclerView.Adapter<OtpRecyclerAdapter.ViewHolder> {

    private int otpCurrentLength;

    public OtpRecyclerAdapter(int otpCurrentLength) {
        this.otpCurrentLength = otpCurrentLength;
    }

    public void setOtpLength(int otpCurrentLength) {
        this.otpCurrentLength = otpCurrentLength;
        // Rebinds all six items, since any of them may change state; going from 3 characters to 2
        // turns position 2 back to an outline.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_otp, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With a length of 3, positions 0 to 2 are filled; a length above 6 fills all of them.
        holder.bindData(position < otpCurrentLength);
    }


    @Override
    public int getItemCount() {
        // Fixed at six, matching the OTP length that InputOtpFragment checks before calling back.
        return 6;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_item_otp);
        }

        public void bindData(boolean otpStatus) {
            if (otpStatus) {
                mImageView.setBackground(itemView.getResources().getDrawable(R.drawable.bg_circle_main_color));
            } else {
                mImageView.setBackground(itemView.getResources().getDrawable(R.drawable.bg_border_cricle));
            }
        }
    }
}
