/*
 * Menu screen with three controls: back closes it, the scan button opens ReadBarcode, and the
 * report button opens ReportScanSimActivity. initView binds the views from activity_scan_serial
 * and registers this activity as the one click listener for all three. onClick then dispatches on
 * the clicked view's id. The selection callbacks required by OnItemSelectedListener are left
 * empty.
 */
package com.alnerix.mdealer.ScanSim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.barcodeReader.ReadBarcode;

public class ScanSimActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private LinearLayout btnBack;
    private Button btnScansim, btnReportScansim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan_serial);
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        btnScansim = (Button) findViewById(R.id.btnScanSim);
        btnReportScansim = (Button) findViewById(R.id.btnReportScanSerial);

        // All three views share this activity as their listener, so onClick needs a case for each
        // id; a view without a case is ignored.
        btnBack.setOnClickListener(this);
        btnScansim.setOnClickListener(this);
        btnReportScansim.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnScanSim:
                Intent t = new Intent(ScanSimActivity.this, ReadBarcode.class);
                // Both extras are String values "1", not booleans, so the receiver has to read
                // them with getStringExtra to see them.
                t.putExtra("showList", "1");
                t.putExtra("isScanSim", "1");
                startActivity(t);
                break;
            case R.id.btnReportScanSerial:
                // No extras are passed, so the report screen starts without any date range or
                // stock code from here.
                startActivity(new Intent(ScanSimActivity.this, ReportScanSimActivity.class));
                break;
        }
    }
}
