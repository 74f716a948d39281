/*
 * First step of editing a customer's profile. It fills the name, birth date, gender and ID fields
 * from the CustomerProfile held in SharedData and lets the user edit them. On next it writes them
 * back into that same object, validates them and replaces the frame container with step two. The
 * profile is kept in a static field so the static SelectDateFragment can read the current birth
 * date and write a picked one into both the profile and the static date view. The two gender boxes
 * act as a pair with one always checked, and checking one ID type box unchecks the other two.
 */
package com.alnerix.mdealer.updateCustomerProfile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.CustomerProfile;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.Utils;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UpdateCustomerProfileStepOne extends android.app.Fragment
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Codes written into the profile for gender and ID type; OTHER_ID is also the fallback when no
	 * ID type box is checked.
	 */
	public static final String MALE = "1";
	public static final String FEMALE = "2";
	public static final String CAMBODIAN_ID = "0";
	public static final String PASSPORT_ID = "1";
	public static final String OTHER_ID = "-1";

	public static Activity act;

	private Button btn_next;
	private EditText editText_phone_number;

	private EditText editText_full_name;
	/**
	 * Static so that SelectDateFragment, a static nested class, can update the date view after a
	 * pick.
	 */
	private static TextView textView_dob;
	private static ImageButton btn_dob;

	private CheckBox checkBox_male;
	private CheckBox checkBox_female;

	private CheckBox checkBox_cambodia_card;
	private CheckBox checkBox_passport;
	private CheckBox checkBox_other;
	
	private ImageView imageView_back;
	private TextView textView_back;

	private EditText editText_id_number;
	
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	boolean isOnDailog = false;

	/**
	 * Set in onCreateView from SharedData; SelectDateFragment reads and writes it, so the date
	 * dialog depends on the view having been built first.
	 */
	static CustomerProfile mCustomer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootview = inflater.inflate(
				R.layout.update_cutomer_profile_step_one, container, false);
		
		cd = new ConnectionDetector(getActivity());
		act = getActivity();
		
		internet_Detection();
		
		btn_next = (Button) rootview.findViewById(R.id.btn_next);
		editText_phone_number = (EditText) rootview.findViewById(R.id.editText_phone_number);
		editText_full_name = (EditText) rootview.findViewById(R.id.editText_full_name);
		textView_dob = (TextView) rootview.findViewById(R.id.textView_dob);
		btn_dob = (ImageButton) rootview.findViewById(R.id.btn_dob);
		checkBox_male = (CheckBox) rootview.findViewById(R.id.checkBox_male);
		checkBox_female = (CheckBox)rootview.findViewById(R.id.checkBox_female);
		checkBox_cambodia_card = (CheckBox) rootview.findViewById(R.id.checkBox_cambodia_card);
		checkBox_passport = (CheckBox) rootview.findViewById(R.id.checkBox_passport);
		checkBox_other = (CheckBox) rootview.findViewById(R.id.checkBox_other);
		editText_id_number = (EditText) rootview.findViewById(R.id.editText_id_number);
		imageView_back = (ImageView) rootview.findViewById(R.id.imageView_back);
		textView_back = (TextView) rootview.findViewById(R.id.textView_back);
		
		//Set Action
		btn_next.setOnClickListener(this);
		imageView_back.setOnClickListener(this);
		textView_back.setOnClickListener(this);
		textView_dob.setOnClickListener(this);
		btn_dob.setOnClickListener(this);
		checkBox_male.setOnCheckedChangeListener(this);
		checkBox_female.setOnCheckedChangeListener(this);
		checkBox_cambodia_card.setOnCheckedChangeListener(this);
		checkBox_passport.setOnCheckedChangeListener(this);
		checkBox_other.setOnCheckedChangeListener(this);

		
		// === Fill all data to view ===
		mCustomer = SharedData.getInstance().customerProfile;
		
		editText_phone_number.setText(mCustomer.getPhoneNumber());
		
		editText_full_name.setText(mCustomer.getFullName());
		
		textView_dob.setText(mCustomer.getDob());
		
		// Any gender other than FEMALE, including none, starts with male checked; onCheckedChanged
		// then unchecks the partner box.
		if (mCustomer.getGender() == FEMALE){
			checkBox_female.setChecked(true);
		} else {
			checkBox_male.setChecked(true);
		}
		
		// Any ID type other than OTHER_ID or PASSPORT_ID starts with the Cambodian card box
		// checked.
		if (mCustomer.getIdType() == OTHER_ID)
			checkBox_other.setChecked(true);
		else if (mCustomer.getIdType() == PASSPORT_ID)
			checkBox_passport.setChecked(true);
		else 
			checkBox_cambodia_card.setChecked(true);
		
		editText_id_number.setText(mCustomer.getIdNumber());
		
		return rootview;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
		case R.id.textView_back:
			getActivity().onBackPressed();
			break;
			
		case R.id.btn_next:
			Utils util = new Utils();
			util.hideSoftKeyboard(act);
			doNext();
			break;
			
		case R.id.btn_dob:
		case R.id.textView_dob:
			SelectDateFragment dateFragment = new SelectDateFragment();
			dateFragment.show(getFragmentManager(), "DatePicker");
			break;
			
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets update_saveBack in SharedData to 0 each time this step becomes visible.
		SharedData.getInstance().update_saveBack = 0;
	}
	
	public void doNext() {
		try {
			Utils util = new Utils();
			AlertDialog alert = new AlertDialog();
			
			// Fields are written into the shared profile before validation, so edits are kept even
			// when a check below fails and a dialog is shown.
			mCustomer.setFullName(editText_full_name.getText().toString().trim());
			mCustomer.setDob(textView_dob.getText().toString().trim());
			mCustomer.setGender((checkBox_male.isChecked() ? MALE : FEMALE));
			mCustomer.setIdType((checkBox_cambodia_card.isChecked() ? CAMBODIAN_ID : (checkBox_passport.isChecked() ? PASSPORT_ID : OTHER_ID)));
			mCustomer.setIdNumber(editText_id_number.getText().toString().trim());
			
			
			//Validate here
			if (mCustomer.getFullName().trim().equals("")){
				AlertDialog.infoDialog(getActivity(), getString(R.string.error_fullName));
			} else if (Utils.checkSpecialCharacter(mCustomer.getFullName())){
				AlertDialog.infoDialog(getActivity(), getString(R.string.please_enter_valid_fullname));
			} else if (textView_dob.getText().length()==0){
				AlertDialog.infoDialog(getActivity(), getString(R.string.please_enter_valid_birthday));
			} else {
				// Expects the date as day/month/year, the form populateSetDate writes; text
				// without a third part throws here and is caught below, which logs it without
				// showing a dialog.
				int yearOfBirth = Integer.parseInt(textView_dob.getText().toString().split("/")[2]);
				Calendar cal = new GregorianCalendar();
				cal.setTime(new Date());
				int currentYear = cal.get(Calendar.YEAR);
				
				// Age counts whole years only: a birth date of 31/12/2012 gives 13 on any date in
				// 2025, so it passes the inclusive range of 13 to 120.
				int age = currentYear - yearOfBirth;
				
				// After the age check, one ID type box must still be checked, because unchecking a
				// box never checks another.
				if (age < 13 || age > 120){
					AlertDialog.infoDialog(getActivity(), getString(R.string.please_enter_valid_birthday));
				} else 
				if (checkBox_cambodia_card.isChecked() || checkBox_passport.isChecked() || checkBox_other.isChecked()){
					// The ID number must be non-empty and free of the characters that
					// Utils.checkSpecialCharacter flags.
					if (mCustomer.getIdNumber().equals(""))
						AlertDialog.infoDialog(getActivity(), getString(R.string.error_id_no));
					else if (Utils.checkSpecialCharacter(mCustomer.getIdNumber()))
						AlertDialog.infoDialog(getActivity(), getString(R.string.err_id_number_invalid));
					else {
						// Replacing the frame container swaps this step for step two; the shared
						// profile carries the entered values across.
						Fragment step_two = new UpdateCustomerProfileStepTwo();
						FragmentManager fm = getFragmentManager();
						FragmentTransaction fragmentTransaction = fm.beginTransaction();
						fragmentTransaction.replace(R.id.frame_container, step_two).commit();
					}
				} else {
					AlertDialog.infoDialog(getActivity(), getString(R.string.err_id_type_invalid));
				}
				
			}
		} catch (Exception e) {
			Log.e("Error: ", e.toString());
			new SaveBugLog().logBugByException(getActivity(), "UpdateSubStepThree",
					"doNext", e.toString());
		}
	}

	public void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.d(getTag(), buttonView.getId() + ": " + isChecked);
		switch (buttonView.getId()) {
		case R.id.checkBox_cambodia_card:
			if (isChecked) {
				checkBox_passport.setChecked(false);
				checkBox_other.setChecked(false);
			}
			break;
		// Each gender box sets its partner to the opposite state. Unchecking male checks female,
		// whose listener then sets male to false, which it already is, so no further change event
		// fires and exactly one box stays checked.
		case R.id.checkBox_female:
			checkBox_male.setChecked(!isChecked);
			
			break;
		case R.id.checkBox_male:
			checkBox_female.setChecked(!isChecked);
			break;
		// An ID type box clears the other two only when it is checked; unchecking one leaves all
		// three clear.
		case R.id.checkBox_other:
			if (isChecked) {
				checkBox_cambodia_card.setChecked(false);
				checkBox_passport.setChecked(false);
			}
			break;
		case R.id.checkBox_passport:
			if (isChecked) {
				checkBox_cambodia_card.setChecked(false);
				checkBox_other.setChecked(false);
			}
			break;

		}
	}

	
	public boolean internet_Detection() {
		try {
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				return true;
			} else {
				// Shows at most one no-internet dialog at a time; its OK button clears the flag so
				// a later check can show it again.
				if(!isOnDailog) {
					new LovelyStandardDialog(getActivity(), R.style.TintTheme)
					.setTopColorRes(R.color.main_darker_color)
					.setIcon(R.drawable.ic_action_about)
					.setCancelable(false)
					.setTitle(R.string.notification)
					.setMessage(R.string.internet_connection_failed)
					.setPositiveButton(R.string.ok,
							new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													isOnDailog = false;
												}
											}).show();
					isOnDailog = true;
				}
				return false;
			}
		} catch (Exception e) {
			Log.e("Error: ", e.toString());
			new SaveBugLog().logBugByException(getActivity(),
					"UpdateSubStepThree",
					"internet_Detection", e.toString());
			return false;
		}
	}
	
	public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
			
            // Defaults to today when the profile has no birth date or the date does not split into
            // three parts.
            final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			
			String dob = mCustomer.getDob();
			if (dob != null && !dob.equals("")){
				String[] strDob = dob.split("/");
				if (strDob.length == 3){
					year = Integer.parseInt(strDob[2]);
					// DatePickerDialog months run from 0 to 11, so the stored month is lowered by
					// one here and raised again in onDateSet.
					month = Integer.parseInt(strDob[1])-1;
					day = Integer.parseInt(strDob[0]);
				}
			}
			
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
			return dialog;
        }

        //Datepickerdialog.OnDateSetListener
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            populateSetDate(year, month+1, day);
        }

        public void populateSetDate(int year, int month, int day) {
            // Day and month are zero-padded to two digits: 5 March 1990 becomes "05/03/1990", the
            // form that doNext and onCreateDialog parse.
            String strBirthday = (day<10 ? "0"+day : day) + "/" + (month<10 ? "0"+month : month) + "/" + year;
            textView_dob.setText(strBirthday);
            // Writes the date to both the view and the profile, so a reopened dialog starts from
            // the new pick even before doNext copies the view.
            mCustomer.setDob(strBirthday);
        }
    }
}
