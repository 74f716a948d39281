/*
 * Shows the FTTH menu, where one tile opens FTTHRegisterActivity and the other opens
 * FTTHReportActivity. A back button calls onBackPressed. Both tiles share the onClick handler,
 * which picks the screen by view id.
 */
package com.alnerix.mdealer.ftth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alnerix.mdealer.R;

public class FTTHMenuActivity extends AppCompatActivity implements View.OnClickListener{

    private RelativeLayout rlRegister, rlReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftth_register_menu);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        rlRegister = findViewById(R.id.rlRegister);
        rlRegister.setOnClickListener(this);

        rlReport = findViewById(R.id.rlReport);

        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FTTHMenuActivity.this.onBackPressed();
            }
        });

        rlReport.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()){
            case R.id.rlRegister:
                i = new Intent(this, FTTHRegisterActivity.class);
                startActivity(i);
                break;
            case R.id.rlReport:
                i = new Intent(this, FTTHReportActivity.class);
                startActivity(i);
                break;
        }
    }
}
