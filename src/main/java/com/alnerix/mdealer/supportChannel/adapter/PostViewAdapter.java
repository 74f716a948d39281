/*
 * Binds a list owned by the caller to a RecyclerView with two view types, and asks for more data
 * from a scroll listener attached in the constructor. isLoading is the only guard between
 * requests: the listener sets it before calling ILoadMore, and only setLoaded clears it. Row taps
 * report the adapter position to onItemClickListener.
 */
package com.alnerix.mdealer.supportChannel.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.supportChannel.object.DataPost;

import java.util.List;

/**
 * Posts with their title and create time. A null entry is drawn as the loading row. When the list
 * is scrolled near its end, ILoadMore is called once until setLoaded.
 */
public class PostViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    /**
     * Rows that may remain after the last visible one before more is requested.
     */
    private static final int VISIBLE_THRESHOLD = 2;

    private final List<DataPost> listData;
    private final onItemClickListener listener;
    private final Activity activity;
    private ILoadMore loadMore;
    private boolean isLoading;

    public PostViewAdapter(final LinearLayoutManager layoutManager, RecyclerView recyclerView, List<DataPost> listData,
                           onItemClickListener listener, Activity activity) {
        this.listData = listData;
        this.listener = listener;
        this.activity = activity;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count. With 20 items, a last visible position of 18 gives
                // 18 + 2 >= 20 and triggers a request; at 17 it does not.
                if (!isLoading && dy > 0 && loadMore != null
                        && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= layoutManager.getItemCount()) {
                    // Set before the callback, so further scrolling during the load cannot request
                    // again.
                    isLoading = true;
                    loadMore.onLoadMore();
                }
            }
        });
    }

    /**
     * Until one is set, scrolling never requests more data.
     */
    public void setLoadMore(ILoadMore loadMore) {
        this.loadMore = loadMore;
    }

    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        return listData.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            // Built in code, with no layout, as a full-width row.
            ProgressBar progressBar = new ProgressBar(activity);
            progressBar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(progressBar) {
            };
        }
        // Items use the platform two-line layout: text1 for the title and text2 for the time.
        return new PostViewHolder(activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind.
        if (holder instanceof PostViewHolder) {
            DataPost dataPost = listData.get(position);
            ((PostViewHolder) holder).textTitle.setText(dataPost.getDocumentTitle());
            ((PostViewHolder) holder).textTime.setText(dataPost.getCreateTime());
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    class PostViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle, textTime;

        PostViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(android.R.id.text1);
            textTime = itemView.findViewById(android.R.id.text2);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION (-1) while a row is being removed, and
                    // the listener receives it as is.
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    public interface ILoadMore {
        void onLoadMore();
    }

    public interface onItemClickListener {
        void onItemClick(int position);
    }
}
