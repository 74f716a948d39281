/*
 * Shows the receipt of a finished cash-in, reading an EmoneySuccess from the INFOEMONEY extra in
 * onCreate before initView fills the views. The amount, fee and balance are formatted according to
 * the record's currency code. Leaving with back sets CashInEmoneyAccount.success so that screen
 * clears its form when it resumes, while continue restarts MainActivity in a fresh task.
 */
package com.alnerix.mdealer.cashin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alnerix.mdealer.BO.EmoneySuccess;
import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;

import java.text.DecimalFormat;

public class CashInSuccessActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView btnBack;
    private Button btnContinue;

    private TextView tvSenderName, tvSenderPhone, tvReceiverName, tvReceiverPhone, tvTransId, tvAmount, tvFee, tvContent, tvBalance;
    private EmoneySuccess eMoneySuccess;

    /**
     * The KHR pattern groups thousands with no decimals; the USD pattern always shows two
     * decimals.
     */
    String patternKHR = "#,###";
    String patternUSD = "#,##0.00";
    private DecimalFormat df;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in_emoney_success);
        // Must be read before initView, because initData dereferences it.
        eMoneySuccess = (EmoneySuccess) getIntent().getSerializableExtra("INFOEMONEY");
        initView();
    }

    private void initView() {
        btnContinue = findViewById(R.id.btnContinue);
        tvSenderName = findViewById(R.id.tvSenderName);
        tvSenderPhone = findViewById(R.id.tvSenderPhone);
        tvReceiverName = findViewById(R.id.tvReceiverName);
        tvReceiverPhone = findViewById(R.id.tvReceiverPhone);
        tvTransId = findViewById(R.id.tvTransId);
        tvAmount = findViewById(R.id.tvAmount);
        tvFee = findViewById(R.id.tvFee);
        tvContent = findViewById(R.id.tvContent);
        tvBalance = findViewById(R.id.tvBalance);
        btnBack = findViewById(R.id.btnBack);

        btnContinue.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        initData();
    }

    private void initData() {
        tvSenderName.setText(eMoneySuccess.getSenderName());
        tvSenderPhone.setText(eMoneySuccess.getSenderMsisdn());
        tvReceiverName.setText(eMoneySuccess.getReceiverName());
        tvReceiverPhone.setText(eMoneySuccess.getReceiverMsisdn());
        tvTransId.setText(eMoneySuccess.getTransId());

        tvContent.setText(eMoneySuccess.getContent());
        String currency = "";
        // Currency 0 is USD and any other value is KHR; for example, an amount of 5000 shows as
        // "5,000.00 USD" or "5,000 KHR".
        if (eMoneySuccess.getCurrency() == 0) { // usd
            currency = " USD";
            df = new DecimalFormat(patternUSD);
        } else {
            currency = " KHR";
            df = new DecimalFormat(patternKHR);
        }

        tvAmount.setText(df.format(eMoneySuccess.getAmount()) + currency);
        tvFee.setText(df.format(eMoneySuccess.getFee()) + currency);
        tvBalance.setText(df.format(eMoneySuccess.getBalance()) + currency);
    }

    @Override
    public void onBackPressed() {
        // Read by CashInEmoneyAccount.onResume, which then empties its form and resets the flag.
        CashInEmoneyAccount.success = true;
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnContinue:
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK discards the current task, so MainActivity
                // starts as its only activity and back does not return into this flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }
}
