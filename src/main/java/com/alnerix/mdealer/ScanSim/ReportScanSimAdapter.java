/*
 * Binds each StockSerial to a report row showing its model, total, remaining count and 1-based
 * position. Clicks on a row's image cell are not handled here. Instead, showImage posts the
 * position in a Message to the Handler passed in by the activity, which opens the detail screen.
 */
package com.alnerix.mdealer.ScanSim;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mdealer.BO.StockSerial;
import com.alnerix.mdealer.R;

import java.util.List;

public class ReportScanSimAdapter extends ArrayAdapter<StockSerial>{
    private Handler clickShowImage;


    public ReportScanSimAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public ReportScanSimAdapter(Context context, int resource, List<StockSerial> items, Handler clickShowImage) {
        super(context, resource, items);
        // Only this constructor stores the click Handler that showImage sends to.
        this.clickShowImage = clickShowImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Reuses a recycled row when the list offers one, and inflates a new row only otherwise.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.report_scan_sim_adapter, null);
        }

        StockSerial stockSerial = getItem(position);

        if (stockSerial != null) {
            TextView textView_image  = (TextView) v.findViewById(R.id.textView_image);
            TextView textView_good = (TextView) v.findViewById(R.id.textView_goods);
            TextView textView_total = (TextView) v.findViewById(R.id.textView_total);
            TextView textView_stt = (TextView) v.findViewById(R.id.textView_stt);
            TextView textView_inventory = (TextView) v.findViewById(R.id.textView_inventory);

            textView_good.setText(stockSerial.getStockModel());
            textView_total.setText(stockSerial.getTotal());
            textView_inventory.setText(stockSerial.getRemain());
            // Row numbers start at 1, while positions start at 0.
            textView_stt.setText(position+1+"");

            // The listener captures this call's position, so a recycled row gets a fresh position
            // each time it is bound.
            textView_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(position);
                }
            });
        }

        return v;
    }

    public void showImage(int int_pos) {
        Message msg = new Message();
        Log.e("log------------------------->List",int_pos+"");
        // arg1 carries the position that the activity's Handler uses to index its list.
        msg.arg1 = int_pos;
        clickShowImage.sendMessage(msg);
    }
}
