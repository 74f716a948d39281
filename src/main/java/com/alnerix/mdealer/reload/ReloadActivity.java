/*
 * Menu screen of the reload feature, with a back button and two entries, pin code and top-up. Both
 * entries open TopUpOrPinCodeActivity and pass it their own type constant, so one activity serves
 * both flows. onCreate inflates the layout, looks up the views and only then attaches the click
 * listener.
 */
package com.alnerix.mdealer.reload;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.dealerManagement.DealerActivity;
import com.alnerix.mdealer.reload.topup_pincode.TopUpOrPinCodeActivity;

public class ReloadActivity extends DealerActivity implements View.OnClickListener {

    private ImageView btnBack;
    private View viewPinCode;
    private View viewTopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reload);
        bindUi();
        // Listeners are attached after bindUi because they need the views it finds.
        setUpListener();
        initData();
    }

    private void bindUi() {
        btnBack = findViewById(R.id.btn_back);
        viewPinCode = findViewById(R.id.view_pin_code);
        viewTopup = findViewById(R.id.view_top_up);
    }

    private void setUpListener() {
        btnBack.setOnClickListener(this);
        viewTopup.setOnClickListener(this);
        viewPinCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.view_pin_code:
                // Both entries start the same activity and differ only in the type constant passed
                // to getInstance.
                startActivity(TopUpOrPinCodeActivity.getInstance(this, TopUpOrPinCodeActivity.TYPE_PIN_CODE));
                break;
            case R.id.view_top_up:
                startActivity(TopUpOrPinCodeActivity.getInstance(this, TopUpOrPinCodeActivity.TYPE_TOP_UP));
                break;
            default:
                break;
        }
    }

    private void initData() {
    }
}
