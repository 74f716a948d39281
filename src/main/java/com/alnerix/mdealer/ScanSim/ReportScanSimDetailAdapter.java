/*
 * Renders each StockSerialDetail as a row of report_scan_sim_detail_adapter showing its 1-based
 * index, serial, creation date and a status label. A row view is inflated only when no recycled
 * view is supplied, and is then filled from getItem for that position.
 */
package com.alnerix.mdealer.ScanSim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mdealer.BO.StockSerialDetail;
import com.alnerix.mdealer.R;

import java.util.List;

public class ReportScanSimDetailAdapter extends ArrayAdapter<StockSerialDetail> {

    /**
     * Starts with no items; rows appear only after items are added through the ArrayAdapter
     * methods.
     */
    public ReportScanSimDetailAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ReportScanSimDetailAdapter(Context context, int resource, List<StockSerialDetail> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses a recycled row when ListView supplies one and inflates a new row only when
        // convertView is null.
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.report_scan_sim_detail_adapter, null);
        }
        StockSerialDetail obj = getItem(position);
        if (obj != null) {
            TextView txtSerial = (TextView) convertView.findViewById(R.id.textView_serial);
            TextView txtDateTime = (TextView) convertView.findViewById(R.id.textView_scan_date);
            TextView txtStartingNumber = (TextView) convertView.findViewById(R.id.textView_stt);
            TextView txtAmount = (TextView) convertView.findViewById(R.id.textView_status);
            // Status "0" shows "Idle"; any other value shows "Actived".
            String status = "Actived";
            if(obj.getStatus().equals("0")){
                status = "Idle";
            }
            txtAmount.setText(status);
            txtSerial.setText(obj.getSerial());
            txtDateTime.setText(obj.getCreate_date());
            // Row number is the position plus one, so the first row shows 1.
            txtStartingNumber.setText(""+(position + 1));
        }
        return convertView;
    }
}
