/*
 * Lists transaction report entries in a vertical RecyclerView. onCreateView inflates the layout
 * and fills listItem through fakeData, then hands that same list to a TransactionReportAdapter, so
 * the fragment and the adapter share one list object. An expand click flips the isExpand flag on
 * the TransactionReport in place and redraws every row with notifyDataSetChanged. Plain row taps
 * do nothing.
 */
package com.alnerix.mdealer.transactionReport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.Activity.BaseFrgmt;
import com.alnerix.mdealer.BO.TransactionReport;
import com.alnerix.mdealer.R;

import java.util.ArrayList;

public class BuyFragment extends BaseFrgmt {
    private RecyclerView mRecyclerView;
    private TransactionReportAdapter transactionReportAdapter;
    /**
     * Holds mixed element types: fakeData adds a String first and then TransactionReport objects,
     * so code must know which type sits at each position before casting.
     */
    ArrayList<Object> listItem = new ArrayList<>();

    public static BuyFragment newInstance() {
        return new BuyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is stored in contentView, a field this class does not declare, so it comes from
        // BaseFrgmt.
        contentView = inflater.inflate(R.layout.fragment_sell, container, false);
        mRecyclerView = contentView.findViewById(R.id.rc_buy_number);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // False tells RecyclerView that its own size may change when the adapter's content
        // changes.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Must run before the adapter is built so the adapter sees the filled list; because the
        // list is cleared first, recreating the view does not duplicate entries.
        fakeData();
        transactionReportAdapter = new TransactionReportAdapter(getContext(), listItem, new TransactionReportAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
            // The position indexes listItem directly, and the cast assumes the entry there is a
            // TransactionReport; the flag is changed on the shared object, so the adapter sees it
            // at once.
            @Override
            public void onExpandClick(int position) {
                // Handle the expand Click Here ...
                boolean isExpand = ((TransactionReport) listItem.get(position)).isExpand();

                ((TransactionReport) listItem.get(position)).setExpand(!isExpand);

                // Notifi Adapter to see changes
                transactionReportAdapter.notifyDataSetChanged();
            }

        });
        // Attached only after the listener is in place, so expand clicks always reach a wired
        // handler.
        mRecyclerView.setAdapter(transactionReportAdapter);

        return contentView;


    }

    private void fakeData() {
        // placeholder
        listItem.clear();
        listItem.add("7");
        listItem.add(new TransactionReport("012 345 678", "Jordan Sample", "10/4/2020 15:00:00", "098 765 432", "Buy number 012345678 from Alnerix"));
        listItem.add(new TransactionReport("012 345 678", "Jordan Sample", "10/4/2020 15:00:00", "098 765 432", "Buy number 012345678 from Alnerix"));
        listItem.add(new TransactionReport("012 345 678", "Jordan Sample", "10/4/2020 15:00:00", "098 765 432", "Buy number 012345678 from Alnerix"));


    }
}
