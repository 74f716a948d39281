/*
 * Binds each Commission row of the report list. A row shows the amount with a "$" suffix, the sub
 * count, a type description in the language read from the app's language file, and a row number
 * starting at 1.
 */
package com.alnerix.mdealer.reportCommission;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mdealer.BO.Commission;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.writeFile.SetupLanguage;

import java.util.List;

public class ReportCommissionAdapter extends ArrayAdapter<Commission> {

	public ReportCommissionAdapter(Context context, int resource,
			List<Commission> objects) {
		super(context, resource, objects);
	}

	public ReportCommissionAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is. Every field shown is rewritten below whenever the
		// item is non-null.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.report_commission_adapter, null);
		}

		Commission item = getItem(position);

		if (item != null) {

			TextView tvCommission = (TextView) convertView
					.findViewById(R.id.textView_commission);
			TextView subComission = (TextView) convertView
					.findViewById(R.id.textView_sub_comission);
			TextView tvTypecommission = (TextView) convertView
					.findViewById(R.id.textView_type_comission);
			TextView tvStt = (TextView) convertView.findViewById(R.id.textView_stt_comission);
			/* set value */
			tvCommission.setText(item.getTotalAmount() + "$");
			// getLangauge reads the language file on every call, which means once per bound row.
			// When it returns "kh" the Khm description is used, otherwise the En one. A null or
			// empty description falls back to R.string.otherID.
			if (getLangauge().equals("kh")) {
				if(item.getTypeDescriptionKhm()!= null && !item.getTypeDescriptionKhm().isEmpty()){
					tvTypecommission.setText(item.getTypeDescriptionKhm());
				}else{
					tvTypecommission.setText(getContext().getString(R.string.otherID));
				}
			} else {
				if(item.getTypeDescriptionEn()!= null && !item.getTypeDescriptionEn().isEmpty()){
					tvTypecommission.setText(item.getTypeDescriptionEn());
				}else{
					tvTypecommission.setText(getContext().getString(R.string.otherID));
				}
			}
			subComission.setText(item.getTotalSub());

			// Row numbers start at 1: position 0 shows "1".
			int i = position + 1;
			tvStt.setText(i + "");

		}

		return convertView;
	}

	/**
	 * Returns "" if reading the language file throws, which sends getView to the En branch.
	 */
	public String getLangauge() {
		String langauge = "";
		try {

			SetupLanguage language = new SetupLanguage();
			langauge = language.readFromFile(getContext());

		} catch (Exception e) {

			Log.e("error: ", e.toString());
		}

		return langauge;
	}

}
