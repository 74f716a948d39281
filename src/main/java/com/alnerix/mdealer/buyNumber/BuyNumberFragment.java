/*
 * Shows the buy-number menu. The fragment inflates its layout and sets up a vertical RecyclerView
 * with BuyNumberAdapter. It maps each tapped item id to the sim store, my number or transaction
 * report activity. The back button closes the host activity.
 */
package com.alnerix.mdealer.buyNumber;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.Activity.BaseFrgmt;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.myNumber.MyNumberActivity;
import com.alnerix.mdealer.simStore.SimStoreActivity;
import com.alnerix.mdealer.transactionReport.TransactionReportActivity;

public class BuyNumberFragment extends BaseFrgmt{
    private RecyclerView mRecyclerView;
    private ImageView btnBack;

    public static BuyNumberFragment newInstance() {
        BuyNumberFragment fragment = new BuyNumberFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.fragment_buy_number, container, false);
        mRecyclerView = contentView.findViewById(R.id.rc_buy_number);
        btnBack = contentView.findViewById(R.id.btn_back);
        // A linear layout manager stacks the three menu entries vertically.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Ids are compared with the adapter's constants; an id matching none of them does nothing.
        mRecyclerView.setAdapter(new BuyNumberAdapter(getContext(), new BuyNumberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int itemId) {
                if (itemId == BuyNumberAdapter.SIM_STORE){//Sim Store
                    startActivity(new Intent(getActivity(), SimStoreActivity.class));
                }else if (itemId == BuyNumberAdapter.TRANSACTION_REPORT) {//Transaction Report
                    startActivity(new Intent(getActivity(), TransactionReportActivity.class));
                }
                else if (itemId == BuyNumberAdapter.MY_NUMBER) {
                    startActivity(new Intent(getActivity(), MyNumberActivity.class));
                }
            }
        }));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity rather than popping a fragment, since this
                // fragment is the activity's first one.
                getActivity().finish();
            }
        });

        return contentView;
    }
}
