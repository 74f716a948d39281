/*
 * Turns a list of MasterButton entries into menu item views, each showing the entry's title and
 * icon, and sends every item tap to the one listener given by the caller. The listener finds which
 * entry was tapped through the id that onBindViewHolder stores in the item's holder.
 */
package com.alnerix.mdealer.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.views.MasterButton;

import java.util.ArrayList;

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.ItemViewHolder> {

    private ArrayList<MasterButton> mDataSet;
    private View.OnClickListener mListener;

    public HomeMenuAdapter(ArrayList<MasterButton> dataSet, View.OnClickListener listener) {
        // The caller's list is kept as given, not copied.
        mDataSet = dataSet;
        mListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.master_button, viewGroup, false);
        // Every item view shares the same listener, so the listener must look up the view's holder
        // to know which item was tapped.
        view.setOnClickListener(mListener);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder viewHolder, int position) {
        TextView textView = viewHolder.tvTitle;
        ImageView imageView = viewHolder.imageViewIcon;
        MasterButton button = mDataSet.get(position);
        textView.setText(button.getTitle());
        imageView.setImageResource(button.getImageId());
        // Rewritten on every bind because holders are recycled across positions, so the id always
        // matches the entry currently shown.
        viewHolder.id = button.getId();
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView imageViewIcon;
        /**
         * The MasterButton id of the bound entry; it is not a view id.
         */
        int id;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            imageViewIcon = (ImageView) itemView.findViewById(R.id.imageViewIcon);
        }
    }

}
