/*
 * Lists transaction report entries for the register view in a vertical RecyclerView. The setup
 * matches BuyFragment: the same layout and list view id, a shared listItem filled by fakeData, and
 * expand clicks that flip isExpand on a TransactionReport in place before redrawing. The one
 * difference is that the adapter is switched into register mode before it is attached.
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

public class RegisterFragment extends BaseFrgmt {
    private RecyclerView mRecyclerView;
    private TransactionReportAdapter transactionReportAdapter;
    /**
     * Holds a String followed by TransactionReport objects, and the same list object is what the
     * adapter reads.
     */
    ArrayList<Object> listItem = new ArrayList<>();

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_sell, container, false);
        mRecyclerView = contentView.findViewById(R.id.rc_buy_number);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fills the list before the adapter is constructed; the clear at its start keeps a
        // recreated view from doubling the entries.
        fakeData();
        transactionReportAdapter = new TransactionReportAdapter(getContext(), listItem, new TransactionReportAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            // Casts the entry at the clicked position to TransactionReport, so the click must come
            // from a position holding one; toggling the flag on the shared object lets the adapter
            // see it.
            @Override
            public void onExpandClick(int position) {
                // Handle the expand Click Here ...
                boolean isExpand = ((TransactionReport) listItem.get(position)).isExpand();

                ((TransactionReport) listItem.get(position)).setExpand(!isExpand);

                // Notifi Adapter to see changes
                transactionReportAdapter.notifyDataSetChanged();
            }
        });
        // Set before setAdapter so the first layout pass already uses register mode; how the flag
        // changes rows is decided inside TransactionReportAdapter.
        transactionReportAdapter.setRegister(true);
        mRecyclerView.setAdapter(transactionReportAdapter);

        // The inflated view is kept in the inherited contentView field and also returned to the
        // fragment manager.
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
