/*
 * A settings screen that shows a stored serial value and the app version, lets the user switch the
 * app language between Khmer and English, and opens the PIN and password screens. onCreateView
 * wires every control to this fragment as listener, then fills the text and radio state. onResume
 * refreshes the PIN section each time the fragment returns to the front. The isCheckRadio flag,
 * shared by setupRadio and onCheckedChanged, keeps the initial radio selection from being treated
 * as a user change.
 */
package com.alnerix.mdealer.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.changePassword.ChangePassword;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.database.AccountDB;
import com.alnerix.mdealer.home.Home;
import com.alnerix.mdealer.pin.Pin;
import com.alnerix.mdealer.writeFile.SetupLanguage;
import com.viettel.security.PassTranformer;

import java.util.Locale;

public class Settings extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private RadioButton radio_kh, radio_en;
	/**
	 * Stays false until setupRadio has applied the saved language, so the programmatic setChecked
	 * during startup neither rewrites the language file nor restarts the activity.
	 */
	boolean isCheckRadio = false;
	private TextView textView_telephone, textView_version, textView_back, 
	textView_pin_status;
	private Button btn_pin_change_pw, btn_pin_actDeact, btn_change_pw;
	private ImageView imageView_back;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings, container, false);
		textView_telephone = (TextView) v.findViewById(R.id.textView_telephone);
		textView_version = (TextView) v.findViewById(R.id.textView_version);
		radio_kh = (RadioButton) v.findViewById(R.id.radio_kh);
		radio_en = (RadioButton) v.findViewById(R.id.radio_en);
		imageView_back = (ImageView) v.findViewById(R.id.imageView_back);
		textView_back = (TextView) v.findViewById(R.id.textView_back);
		textView_pin_status = (TextView) v.findViewById(R.id.textView_pin_status);
		btn_pin_change_pw = (Button) v.findViewById(R.id.btn_pin_change_pw);
		btn_pin_actDeact = (Button) v.findViewById(R.id.btn_pin_actDeact);
		btn_change_pw = (Button) v.findViewById(R.id.btn_change_pw);
		
		radio_kh.setOnCheckedChangeListener(this);
		radio_en.setOnCheckedChangeListener(this);
		imageView_back.setOnClickListener(this);
		textView_back.setOnClickListener(this);
		btn_pin_change_pw.setOnClickListener(this);
		btn_pin_actDeact.setOnClickListener(this);
		btn_change_pw.setOnClickListener(this);
		
	    // Key "1" of preferences file "0" is shown as-is, with "N/A" when the key is missing.
	    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("0", Context.MODE_PRIVATE);
		String seri = sharedPreferences.getString("1", "N/A");
		textView_telephone.setText(seri);
		checkVersion();
		setupRadio();
		return v;
	}
	/**
	 * Any failure looking up the package info is swallowed, leaving the version text as laid out.
	 */
	public void checkVersion(){
		try{
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					getActivity().getPackageName(), 0);
				String version = info.versionName;
				textView_version.setText(version);
		}catch(Exception e){
			
		}
	}
	public void onResume(){
		super.onResume();
		// Done here rather than in onCreateView so the status is current after returning from the
		// Pin activity.
		checkPinStatus();
	}
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.radio_en:
			// The isChecked test skips the callback for the button being unchecked, so one
			// language change acts once.
			if (isChecked && isCheckRadio) {
				new SetupLanguage().writeToFile(getActivity(), "en");
				// The host activity is finished and started again with its own intent, then the
				// chosen locale is applied to the base context's resources.
				restartActivity();
				setupLanguage();
			}
			break;

		case R.id.radio_kh:
			if (isChecked && isCheckRadio) {
				new SetupLanguage().writeToFile(getActivity(), "kh");
				restartActivity();
				setupLanguage();
			}
			break;
		}

	}

	public void setupLanguage() {
		try {
			SetupLanguage setLang = new SetupLanguage();
			String lang = setLang.readFromFile(getActivity());
			// An empty saved language defaults to English and is written back, so later reads
			// return "en".
			if (lang.equals("")) {
				setLang.writeToFile(getActivity(), "en");
				radio_en.setChecked(true);
				lang = "en";
			}
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Updating the base context's resource configuration makes strings loaded afterwards
			// use the new locale.
			getActivity().getBaseContext().getResources()
					.updateConfiguration(config,
							getActivity().getBaseContext().getResources()
									.getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setupRadio() {
		try {
			SetupLanguage setLang = new SetupLanguage();
			String lang = setLang.readFromFile(getActivity());
			// Any other value, including empty, leaves both radios unchecked and isCheckRadio
			// false.
			if (lang.equals("kh")) {
				radio_kh.setChecked(true);
				isCheckRadio = true;
			} else if (lang.equals("en")) {
				radio_en.setChecked(true);
				isCheckRadio = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void restartActivity() {
		Intent intent = getActivity().getIntent();
		getActivity().finish();
		startActivity(intent);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			backPress();
			break;
		case R.id.textView_back:
			backPress();
			break;
		case R.id.btn_pin_change_pw:
			Intent changePin = new Intent(getActivity(), Pin.class);
			changePin.putExtra("change pin", "change pin");
			startActivity(changePin);
			break;
		case R.id.btn_pin_actDeact:
			Intent actActivity = new Intent(getActivity(), Pin.class);
			// The button label set by checkPinStatus decides the mode: a "deactive" label sends
			// the deactivate extra, any other label sends the activate extra.
			if(btn_pin_actDeact.getText().equals(getString(R.string.deactive))){
				actActivity.putExtra("deactivate pin", "deactivate pin");
				startActivity(actActivity);
			}else{
				Intent activeActivity = new Intent(getActivity(), Pin.class);
				activeActivity.putExtra("activate pin", "activate pin");
				startActivity(activeActivity);
			}
			break;
		case R.id.btn_change_pw:
			Intent changePass = new Intent(getActivity(), ChangePassword.class);
			startActivity(changePass);
			break;
		}
	}
	public void backPress() {
		Fragment fr = new Home();
		FragmentManager fManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fManager.beginTransaction();
		// Swaps this fragment for Home in frame_container, then clears the shared savedBack flag.
		fragmentTransaction.replace(R.id.frame_container, fr).commit();
	
		SharedData.getInstance().savedBack = false;
	}
	public void checkPinStatus(){
		try{
			AccountDB accountDB = new AccountDB(getActivity());
			String pwDecrypted="";
			String pw = accountDB.getPin();
			// An empty stored PIN counts as no PIN without calling decrypt; otherwise the
			// decrypted text decides, and an empty result also counts as inactive.
			if(!pw.equals("")){
				pwDecrypted = PassTranformer.decrypt(pw);
			}else{
				pwDecrypted = pw;
			}
			if(!pwDecrypted.equals("")){
				textView_pin_status.setText(getString(R.string.actived_status));
				btn_pin_actDeact.setText(getString(R.string.deactive));
				// Changing the PIN is allowed only while a PIN is active, and the gray text marks
				// the disabled state.
				btn_pin_change_pw.setEnabled(true);
				btn_pin_change_pw.setTextColor(getResources().getColor(R.color.light_orange));
			}else{
				textView_pin_status.setText(getString(R.string.deactived_status));
				btn_pin_actDeact.setText(getString(R.string.active));
				btn_pin_change_pw.setEnabled(false);
				btn_pin_change_pw.setTextColor(getResources().getColor(R.color.gray));
			}
		}catch(Exception e){ }
	}
}
