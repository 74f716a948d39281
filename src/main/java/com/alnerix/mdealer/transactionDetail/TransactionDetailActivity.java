/*
 * Shows the details of one number purchase. onCreate reads a JSON string from the launching
 * intent's NUMBER_DETAIL extra, and Gson turns it into the BuyNumber kept in buyNumber. initView
 * then binds the views, wires both buttons and calls setData, which builds each line as a small
 * HTML fragment from a localized label and a colored value. Confirm serializes the same BuyNumber
 * back to JSON and sends it to DetailNumberActivity under the same key, so both screens share that
 * key and format.
 */
package com.alnerix.mdealer.transactionDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alnerix.mdealer.BO.BuyNumber;
import com.alnerix.mdealer.R;

public class TransactionDetailActivity extends Activity {
    /**
     * Intent extra key under which a BuyNumber travels as a JSON string, both into this activity
     * and out to DetailNumberActivity.
     */
    public static final String NUMBER_DETAIL = "NUMBER_DETAIL";
    private ImageView btnBack;
    private Button btnConfirm;
    private TextView tvPhoneNumber;
    private TextView tvFrom;
    private TextView tvEmoney;
    private TextView tvMaintanceFee;
    private TextView tvContent;
    private TextView tvDiscount;
    private TextView tvAmount;
    private TextView tvAmountTotal;
    /**
     * Set once in onCreate, then read by setData and by the confirm handler.
     */
    private BuyNumber buyNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_transaction_detail);
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        // getStringExtra returns null when the launching intent carries no such extra.
        String numberDetail = getIntent().getStringExtra(NUMBER_DETAIL);

        buyNumber = gson.fromJson(numberDetail, BuyNumber.class);
        // Must follow setContentView and the deserialization: initView looks up views in the
        // layout and ends by calling setData, which reads buyNumber.
        initView();
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        btnConfirm = findViewById(R.id.btn_confirm);
        tvPhoneNumber = findViewById(R.id.tv_phone_number);
        tvFrom = findViewById(R.id.tv_from);
        tvEmoney = findViewById(R.id.tv_receive_money);
        tvMaintanceFee = findViewById(R.id.tv_maintance_fee);
        tvContent = findViewById(R.id.tv_content);
        tvDiscount = findViewById(R.id.tv_discount);
        tvAmount = findViewById(R.id.tv_amount);
        tvAmountTotal = findViewById(R.id.tv_total_amount);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whichever activity is below it on the back
                // stack.
                finish();

            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                // Sent as JSON rather than as an object, so the next screen receives the same
                // string format this activity reads.
                String number = gson.toJson(buyNumber, BuyNumber.class);
                Intent intent = new Intent(TransactionDetailActivity.this, DetailNumberActivity.class);
                intent.putExtra(NUMBER_DETAIL, number);
                startActivity(intent);
            }
        });
        // Runs last, so every TextView field is already bound before setData writes to it.
        setData();

    }

    private void setData() {
        tvPhoneNumber.setText(buyNumber.getIsdn());
        // Values are concatenated straight into the markup; for example, a price of 5 renders as
        // the label followed by a bold green "$5".
        setHtmlText(tvAmount, getResources().getString(R.string.sim_store_amount) + "  <font color=\"#1CA61A\"><b>$" + buyNumber.getPrice() + "</b></font>");
        setHtmlText(tvFrom, "<b>" + getResources().getString(R.string.transaction_detail_from) + " " + buyNumber.getStaffName() + "</b>");
        setHtmlText(tvEmoney, "<b>" + getResources().getString(R.string.transaction_detail_receive_emoney) + " </b>" + buyNumber.getReceiveName());
        setHtmlText(tvMaintanceFee, "<b>" + getResources().getString(R.string.transaction_detail_maintenance_fee) + "</b>  <font color=\"#1CA61A\"><b>$" + buyNumber.getFee() + "</b></font>");
        setHtmlText(tvContent, "<b>" + getResources().getString(R.string.transaction_detail_content) + "</b>  <font color=\"#757575\">" + buyNumber.getContent() + "</font>");
        // The discount gets a percent sign appended, so a value of 10 shows as a bold "10%".
        setHtmlText(tvDiscount, "<b>" + getResources().getString(R.string.transaction_detail_discount) + "</b>  <font color=\"#169287\"><b>" + buyNumber.getDiscount() + "%</b></font>");
        setHtmlText(tvAmountTotal, "<b>" + getResources().getString(R.string.sim_total_amount) + "</b>  <font color=\"#1CA61A\"><b>$" + buyNumber.getTotal() + "</b></font>");


    }

    /**
     * Parses the HTML fragment into styled text with the parser the running API level offers;
     * compact mode separates block elements with single line breaks.
     */
    private void setHtmlText(TextView textView, String data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //API 24 and above accept parsing flags
            textView.setText(Html.fromHtml(data, Html.FROM_HTML_MODE_COMPACT));
        } else {
            //older versions only have the legacy parser
            textView.setText(Html.fromHtml(data));
        }
    }
}
