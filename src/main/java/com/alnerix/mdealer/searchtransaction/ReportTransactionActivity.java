/*
 * Report menu screen. Its public click handlers take a View, the signature that layout onClick
 * attributes use. Two handlers open report screens and one closes this one.
 */
package com.alnerix.mdealer.searchtransaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.searchtransaction.searchSumaryTransaction.SearchSummaryTracsactionActivity;

public class ReportTransactionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_transaction);
    }

    public void onClickSummaryReport(View view) {
        Intent intent = new Intent(ReportTransactionActivity.this, SearchSummaryTracsactionActivity.class);
        startActivity(intent);
    }

    public void onClickBack(View view) {
        // Closes this screen and returns to the previous activity.
        finish();
    }

    public void onClickTransactionReport(View view) {
        Intent intent = new Intent(ReportTransactionActivity.this, SearchTransferActivity.class);
        startActivity(intent);
    }
}
