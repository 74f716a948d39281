/*
 * Binds CusImage records to rows showing isdn, serial and a 1-based row number. Tapping a row's
 * image label sends that row's position to the Handler given by the creator.
 */
package com.alnerix.mdealer.report;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mdealer.BO.CusImage;
import com.alnerix.mdealer.R;

import java.util.List;

public class ReportCustImageAdapter extends ArrayAdapter<CusImage> {

	/**
	 * Set only by the four-argument constructor; showImage posts each tap to it.
	 */
	private Handler clickShowImage;
	
	/*
	 * constructor
	 */
	public ReportCustImageAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given, and otherwise inflates a new one without
		// attaching it to a parent.
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			convertView = vi.inflate(R.layout.report_cust_image_adapter, null);
		}

		CusImage p = getItem(position);

		if (p != null) {
			TextView textView_image = (TextView) convertView.findViewById(R.id.textView_image);
			TextView textView_Isdn = (TextView) convertView.findViewById(R.id.textView_Isdn);
			TextView textView_serial = (TextView) convertView.findViewById(R.id.textView_serial);
			TextView textView_stt = (TextView) convertView.findViewById(R.id.textView_stt);

			textView_Isdn.setText(p.getIsdn());
			textView_serial.setText(p.getSerial());
			// position is zero-based, so the first row shows 1.
			textView_stt.setText(""+(position+1));
			
			// The listener is replaced on every bind so a recycled row reports its current
			// position.
			textView_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showImage(position);
				}
			});
		}
		return convertView;
	}
	
	public ReportCustImageAdapter(Context context, int resource, List<CusImage> objects, Handler clickShowImage) {
        super(context, resource, objects);
        this.clickShowImage = clickShowImage;
    }
	
	/**
	 * function phat su kien
	 * 
	 * @param position
	 */
	public void showImage(int position) {
		// arg1 carries the position, and the receiver uses it to index its own copy of the list,
		// so both lists must be in the same order.
		Message msg = new Message();
		Log.e("log------------------------->List", position+"");
		msg.arg1 = position;
		clickShowImage.sendMessage(msg);
	}
	
}
