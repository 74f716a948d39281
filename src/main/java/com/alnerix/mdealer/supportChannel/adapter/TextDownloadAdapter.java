/*
 * Shows a list of names as plain one-line rows in a RecyclerView and passes each tap to a click
 * listener as the row's adapter position, so the caller maps the position back to its own data.
 */
package com.alnerix.mdealer.supportChannel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One row per attachment name; a tap reports the row's position.
 */
public class TextDownloadAdapter extends RecyclerView.Adapter<TextDownloadAdapter.ViewHolder> {
    /**
     * Held as given, not copied; later changes in the caller's list show only after the adapter is
     * notified.
     */
    private final List<String> listName;
    private final PostViewAdapter.onItemClickListener listener;

    public TextDownloadAdapter(List<String> listName, PostViewAdapter.onItemClickListener listener) {
        this.listName = listName;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the platform's one-line layout, whose single TextView has the id text1.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textName.setText(listName.get(position));
    }

    @Override
    public int getItemCount() {
        return listName.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textName;

        ViewHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(android.R.id.text1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows moves; during a layout
                    // change it can be RecyclerView.NO_POSITION (-1).
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
