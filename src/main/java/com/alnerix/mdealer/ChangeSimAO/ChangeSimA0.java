/*
 * Screen where a dealer checks whether a customer's number may change SIM, using one of two
 * web-service checks. Pressing Check validates the customer number, then either the three contact
 * numbers or the old SIM serial; the serial can be typed or filled from the barcode scanner
 * launched with request code 101. The chosen AsyncTask shows a blocking progress dialog and calls
 * the gateway off the UI thread. Back on the UI thread it turns the returned error code into local
 * text through mapErrorMessage. A gateway code "0" with error code "00" opens ChangeSimOAVC with
 * the customer number; any other outcome shows a dialog.
 */
package com.alnerix.mdealer.ChangeSimAO;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.barcodeReader.ReadBarcode;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.CheckSIM;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.HashMap;

public class ChangeSimA0 extends Activity implements View.OnClickListener {
	private LinearLayout btnBack, lnContact;
	private EditText edt_PhoneNumber, edt_PhoneNumberContact1,
			edt_PhoneNumberContact2, edt_PhoneNumberContact3;
	private EditText edt_SerialNumberOld;
	private ImageView btnScanSimOld;
	private Button btnCheck;
	private TextView txt_PhoneNumber1, txt_PhoneNumber2, txt_PhoneNumber3,
			txt_PhoneNumberNotify;

	private TextView txt_SerialNumberNotifyOld;

	private SharedPreferences sharedPreferences;
	/**
	 * Filled once in onCreate and read by both tasks' onPostExecute; keys are the service error
	 * codes.
	 */
	private HashMap<String, String> mapErrorMessage = null;

	// Internet Connection detector
	private ConnectionDetector cd;

	// Boolean status of the network
	private Boolean isInternetPresent = false;

	// Whether the no-connection dialog is currently shown
	private boolean isOnDialog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_sim_oa);

		initView();

		// get message error
		initErrorMessage();

		// checkChangeSim reads key "1" from these preferences as the value sent as msisdn_agent,
		// using "N/A" when the key is absent.
		sharedPreferences = getSharedPreferences("0",
				Context.MODE_PRIVATE);

		// Internet Connection
		cd = new ConnectionDetector(getApplicationContext());
		// Offline only triggers a warning here; the screen stays usable, and each task checks
		// connectivity again before sending.
		internet_Detection();
	}

	/**
	 * The ids of btnBack, btnScanSimOld and btnCheck must match the cases in onClick, because this
	 * activity is the listener for all three.
	 */
	private void initView() {
		lnContact = (LinearLayout) findViewById(R.id.lnContact);

		// init
		btnBack = (LinearLayout) findViewById(R.id.btnBack);

		edt_PhoneNumber = (EditText) findViewById(R.id.editText_phoneNumber);
		btnScanSimOld = (ImageView) findViewById(R.id.btnScanSimOld);
		btnCheck = (Button) findViewById(R.id.btn_Check);

		txt_PhoneNumberNotify = (TextView) findViewById(R.id.txt_phoneNumber_notify);
		txt_SerialNumberNotifyOld = (TextView) findViewById(R.id.txt_serialNumberOld_notify);

		txt_PhoneNumber1 = (TextView) findViewById(R.id.txt_phoneNumber_contact_1);
		txt_PhoneNumber2 = (TextView) findViewById(R.id.txt_phoneNumber_contact_2);
		txt_PhoneNumber3 = (TextView) findViewById(R.id.txt_phoneNumber_contact_3);

		edt_PhoneNumberContact1 = (EditText) findViewById(R.id.editText_phoneContact_1);
		edt_PhoneNumberContact2 = (EditText) findViewById(R.id.editText_phoneContact_2);
		edt_PhoneNumberContact3 = (EditText) findViewById(R.id.editText_phoneContact_3);

		edt_SerialNumberOld = (EditText) findViewById(R.id.editText_serialNumberOld);

		// event click
		btnBack.setOnClickListener(this);
		btnScanSimOld.setOnClickListener(this);
		btnCheck.setOnClickListener(this);
	}

	/**
	 * Codes 03 and 04 share one message. A code with no entry keeps the server's description in
	 * onPostExecute.
	 */
	private void initErrorMessage() {
		mapErrorMessage = new HashMap<String, String>();

		mapErrorMessage.put("00",
				getString(R.string.msg_validate_change_sim_ao_success));
		mapErrorMessage.put("01", getString(R.string.msg_dealer_not_found));
		mapErrorMessage.put("02", getString(R.string.error_isdn_not_agent));
		mapErrorMessage.put("03", getString(R.string.MSG_SHOP_NOT_ACTIVE));
		mapErrorMessage.put("04", getString(R.string.MSG_SHOP_NOT_ACTIVE));
		mapErrorMessage.put("05", getString(R.string.msg_cust_phone_not_found));
		mapErrorMessage.put("06", getString(R.string.msg_cust_phone_blocked));
		mapErrorMessage.put("07", getString(R.string.MSG_CHANGE_AO_NICE));
		mapErrorMessage.put("08", getString(R.string.SERIAL_INPUT_ERROR_OA));

		mapErrorMessage.put("09",
				getString(R.string.MSG_CHANGE_SIM_OA_NOT_EXISTS));

		// Contact
		mapErrorMessage.put("182",
				getString(R.string.invalid_call_isdn_contact_1));
		mapErrorMessage.put("183",
				getString(R.string.invalid_call_isdn_contact_2));
		mapErrorMessage.put("184",
				getString(R.string.invalid_call_isdn_contact_3));
	}

	// activity scan bacode
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 101, used by the scan button, is handled. A cancelled scan or a result without
		// "SerialSim" leaves the field as it was.
		switch (requestCode) {
			case 101:
				if (resultCode == RESULT_OK) {
					if (data.hasExtra("SerialSim")) {
						String serialSim = data.getStringExtra("SerialSim");
						edt_SerialNumberOld.setText(serialSim);
					}
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnScanSimOld:
				// The keyboard is hidden and the shared serial cleared before the scanner opens;
				// its result returns through onActivityResult under the same code 101.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				SharedData.getInstance().serial = "";
				startActivityForResult(new Intent(ChangeSimA0.this,
						ReadBarcode.class), 101);
				break;

			case R.id.btn_Check:
				checkChangeSim();

				break;

			default:
				break;
		}
	}

	// check
	private void checkChangeSim() {
		String userName = sharedPreferences.getString("1", "N/A");
		String phone_number = edt_PhoneNumber.getText().toString();

		boolean phoneisValid = validateInputPhoneNumber(phone_number);

		String contact_1 = edt_PhoneNumberContact1.getText().toString();
		String contact_2 = edt_PhoneNumberContact2.getText().toString();
		String contact_3 = edt_PhoneNumberContact3.getText().toString();

		// If the customer number fails, its notice is shown and neither the contacts nor the
		// serial are checked.
		if (!phoneisValid)
			return;
		String serialOld = edt_SerialNumberOld.getText().toString();

		// The contact path runs when the serial is empty or any contact is filled, and it then
		// requires all three contacts, so filling only one shows the required notice on the other
		// two. The serial path below is reached only with a non-empty serial and all three
		// contacts empty.
		if ((serialOld.length() == 0)
				|| (contact_1.length() > 0 || contact_2.length() > 0 || contact_3
				.length() > 0)) {
			// All three validators run before any result is tested, so every bad field shows its
			// notice at once. Each calls requestFocus, so focus ends on the last invalid field.
			boolean contact_1isValid = validateInputPhoneNumber1(contact_1);
			boolean contact_2isValid = validateInputPhoneNumber2(contact_2);
			boolean contact_3isValid = validateInputPhoneNumber3(contact_3);

			if (!contact_1isValid || !contact_2isValid || !contact_3isValid)
				return;

			// check 2 contact
			if (contact_1.equals(contact_2)) {
				AlertDialog.warningDialog(ChangeSimA0.this,
						getString(R.string.invalid_isdn_contact1_2));
				return;
			} else if (contact_1.equals(contact_3)) {
				AlertDialog.warningDialog(ChangeSimA0.this,
						getString(R.string.invalid_isdn_contact1_3));
				return;
			} else if (contact_2.equals(contact_3)) {
				AlertDialog.warningDialog(ChangeSimA0.this,
						getString(R.string.invalid_isdn_contact2_3));
				return;
			}
			else if (contact_1isValid && contact_2isValid && contact_3isValid) {
				hideKeyboard();
				// Action "1" selects the request in doInBackground; the remaining arguments become
				// params[1] to params[5] in this order.
				new CheckContactSimTask(ChangeSimA0.this).execute("1", userName,
						phone_number, contact_1, contact_2, contact_3);
				return;
			}

		}

		// Only the last six characters are checked and sent. For example, "0123456789" (10
		// characters) becomes substring(4) = "456789". Shorter input is kept whole and then fails
		// the length check.
		if (serialOld.length() > 6) {
			serialOld = serialOld.substring(serialOld.length() - 6);
		}

		boolean serialisValidOld = validateInputSerialNumberOld(serialOld);

		if (phoneisValid && serialisValidOld) {
			hideKeyboard();

			new CheckSimTask(ChangeSimA0.this).execute("1", userName,
					phone_number, serialOld);
		}
	}

	// check phone number
	private boolean validateInputPhoneNumber(String text) {
		if (text.length() > 0) {
			boolean check = CheckSIM.checkPrefix(text);
			if (check) {
				txt_PhoneNumberNotify.setVisibility(View.GONE);
				return true;
			} else {
				txt_PhoneNumberNotify.setText(getString(R.string.invalid_isdn));
				txt_PhoneNumberNotify.setVisibility(View.VISIBLE);
				edt_PhoneNumber.requestFocus();
				return false;
			}
		} else {
			txt_PhoneNumberNotify
					.setText(getString(R.string.required_information));
			txt_PhoneNumberNotify.setVisibility(View.VISIBLE);
			edt_PhoneNumber.requestFocus();
			return false;
		}
	}

	// contact 1
	private boolean validateInputPhoneNumber1(String text) {
		if (text.length() > 0) {
			boolean check = CheckSIM.checkPrefix(text);
			if (check) {
				txt_PhoneNumber1.setVisibility(View.GONE);
				return true;
			} else {
				txt_PhoneNumber1.setText(getString(R.string.invalid_isdn_contact1));
				txt_PhoneNumber1.setVisibility(View.VISIBLE);
				edt_PhoneNumberContact1.requestFocus();
				return false;
			}
		} else {
			txt_PhoneNumber1
					.setText(getString(R.string.required_information));
			txt_PhoneNumber1.setVisibility(View.VISIBLE);
			edt_PhoneNumberContact1.requestFocus();
			return false;
		}
	}

	// contact 2
	private boolean validateInputPhoneNumber2(String text) {
		if (text.length() > 0) {
			boolean check = CheckSIM.checkPrefix(text);
			if (check) {
				txt_PhoneNumber2.setVisibility(View.GONE);
				return true;
			} else {
				txt_PhoneNumber2.setText(getString(R.string.invalid_isdn_contact2));
				txt_PhoneNumber2.setVisibility(View.VISIBLE);
				edt_PhoneNumberContact2.requestFocus();
				return false;
			}
		} else {
			txt_PhoneNumber2
					.setText(getString(R.string.required_information));
			txt_PhoneNumber2.setVisibility(View.VISIBLE);
			edt_PhoneNumberContact2.requestFocus();
			return false;
		}
	}

	// contact 3
	private boolean validateInputPhoneNumber3(String text) {
		if (text.length() > 0) {
			boolean check = CheckSIM.checkPrefix(text);
			if (check) {
				txt_PhoneNumber3.setVisibility(View.GONE);
				return true;
			} else {
				txt_PhoneNumber3.setText(getString(R.string.invalid_isdn_contact3));
				txt_PhoneNumber3.setVisibility(View.VISIBLE);
				edt_PhoneNumberContact3.requestFocus();
				return false;
			}
		} else {
			txt_PhoneNumber3
					.setText(getString(R.string.required_information));
			txt_PhoneNumber3.setVisibility(View.VISIBLE);
			edt_PhoneNumberContact3.requestFocus();
			return false;
		}
	}

	/**
	 * Receives the serial already cut to at most six characters by checkChangeSim, so only exactly
	 * six passes. The notice's text is not set here, only its visibility.
	 */
	private boolean validateInputSerialNumberOld(String serial) {
		if (serial.length() == 6) {
			txt_SerialNumberNotifyOld.setVisibility(View.GONE);
			return true;
		} else {
			txt_SerialNumberNotifyOld.setVisibility(View.VISIBLE);
			return false;
		}
	}

	// ===========================async task ===============================
	private class CheckSimTask extends AsyncTask<String, Byte, Integer> {
		private Context mContext;
		private RequestGatewayWS httpRequest;
		private ProgressDialog progress = null;

		public CheckSimTask(Context mContext) {
			this.mContext = mContext;
			httpRequest = new RequestGatewayWS(mContext);

			progress = new ProgressDialog(mContext);
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(false);
			progress.setMessage(getString(R.string.loading));
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Result codes: 0 means no connection; greater than 0 means the request returned a
			// positive value; less than 0 means a failed call, an exception or an action other
			// than "1".
			int result = 0;
			if (Utils.hasConnection(mContext)) {
				int i = Integer.parseInt(params[0]);
				// send request
				try {
					if (i == 1) {
						httpRequest.addParam("msisdn_agent", params[1]);
						httpRequest.addParam("msisdn_customer", params[2]);
						httpRequest.addParam("last_serial", params[3]);

						String logstr = "msisdn_agent: " + params[1]
								+ ",msisdn_customer: " + params[2]
								+ ",last_serial: " + params[3];

						// i is 1 here, so result is the gateway call's own return value, and its
						// sign drives onPostExecute.
						result = i * httpRequest.sendRequestWSLog(mContext,
								"https://ws.example/gateway?wsdl",
								"verifyChangeSimOutSource", "ChangeSimA0",
								"", "doInBackground", logstr);
					} else {
						result = i * -1;
					}
				} catch (Exception e) {
					// An exception sets -1, so the user sees the web-service error.
					result = -1;
					Log.e("Error: ", e.toString());
					SaveBugLog saveBugLog = new SaveBugLog();
					saveBugLog.logBug(mContext, "ChangeSimAO",
							"CheckSimTask.doInBackground", "99", e.toString());
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// get response
			String errorCodeGW;
			String errorCode;
			String msg;

			try {
				if (result > 0) {
					// The codes are read from the same httpRequest that sent the call, so they
					// belong to this task's response.
					errorCodeGW = httpRequest.getErrorCodeGW();
					errorCode = httpRequest.getErrorCode();
					msg = httpRequest.getDescription();

					// The server description is replaced by the local text mapped from errorCode.
					// A code with no entry in the map keeps the server description.
					if (mapErrorMessage.containsKey(errorCode))
						msg = getErrorMessageContact(errorCode);

					// Success needs both the gateway code "0" and the service code "00". The
					// customer number passed on is read from the field at this moment.
					if ((errorCodeGW != null && errorCodeGW.equals("0"))
							&& (errorCode != null && errorCode.equals("00"))) {
						Intent i = new Intent(mContext, ChangeSimOAVC.class);
						i.putExtra("customerphone",
								edt_PhoneNumber.getText().toString());
						startActivity(i);
					} else {
						// A non-empty error code shows its message, local or from the server, as a
						// warning. A missing or empty code is reported as a failed web-service
						// call.
						if (errorCode != null && !errorCode.isEmpty()) {
							AlertDialog.warningDialog(mContext, msg);
						} else
							AlertDialog.infoDialog(mContext,
									getString(R.string.error_call_webservice));
					}

				} else {
					if (result == 0) {
						AlertDialog.infoDialog(mContext,
								getString(R.string.error_connect_internet));
					} else {
						AlertDialog.infoDialog(mContext,
								getString(R.string.error_call_webservice));
					}
				}
			} catch (Exception e) {
				Log.e("Error: ", e.toString());
				SaveBugLog saveBugLog = new SaveBugLog();
				saveBugLog.logBugByException(mContext, "ChangeSimAO",
						"ValidateSimTask.onPostExecute", e.toString());
			}
			// It sits after the try/catch, so the progress dialog closes even if handling the
			// response throws.
			progress.dismiss();
		}
	}

	// check contact sim
	private class CheckContactSimTask extends AsyncTask<String, Byte, Integer> {
		private Context mContext;
		private RequestGatewayWS httpRequest;
		private ProgressDialog progress = null;

		public CheckContactSimTask(Context mContext) {
			this.mContext = mContext;
			httpRequest = new RequestGatewayWS(mContext);

			progress = new ProgressDialog(mContext);
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(false);
			progress.setMessage(getString(R.string.loading));
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			if (Utils.hasConnection(mContext)) {
				int i = Integer.parseInt(params[0]);
				// send request
				try {
					if (i == 1) {
						httpRequest.addParam("msisdn_agent", params[1]);
						httpRequest.addParam("msisdn_customer", params[2]);

						// params[3] to params[5] are the contacts in the order checkChangeSim
						// passes them.
						httpRequest.addParam("contact_1", params[3]);
						httpRequest.addParam("contact_2", params[4]);
						httpRequest.addParam("contact_3", params[5]);

						String logstr = "msisdn_agent: " + params[1]
								+ ",msisdn_customer: " + params[2] + ",contact_1: "
								+ params[3] + ",contact_2: " + params[4]
								+ ",contact_3: " + params[5];

						result = i * httpRequest.sendRequestWSLog(mContext,
								"https://ws.example/gateway?wsdl",
								"verifyChangeSimContactOutSource", "ChangeSimA0",
								"", "doInBackground", logstr);
					} else {
						result = i * -1;
					}
				} catch (Exception e) {
					result = -1;
					Log.e("Error: ", e.toString());
					SaveBugLog saveBugLog = new SaveBugLog();
					saveBugLog.logBug(mContext, "ChangeSimAO",
							"CheckContactSimTask.doInBackground", "99", e.toString());
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// get response
			String errorCodeGW;
			String errorCode;
			String msg;
			try {
				if (result > 0) {
					errorCodeGW = httpRequest.getErrorCodeGW();
					errorCode = httpRequest.getErrorCode();
					msg = httpRequest.getDescription();

					// Codes 182, 183 and 184 each map to the local message for one contact,
					// alongside the shared codes.
					if (mapErrorMessage.containsKey(errorCode))
						msg = getErrorMessageContact(errorCode);

					if ((errorCodeGW != null && errorCodeGW.equals("0"))
							&& (errorCode != null && errorCode.equals("00"))) {
						Intent i = new Intent(mContext, ChangeSimOAVC.class);
						i.putExtra("customerphone",
								edt_PhoneNumber.getText().toString());
						startActivity(i);
					} else {
						if (errorCode != null && !errorCode.isEmpty()) {
							AlertDialog.warningDialog(mContext, msg);
						} else
							AlertDialog.infoDialog(mContext,
									getString(R.string.error_call_webservice));
					}

				} else {
					if (result == 0) {
						AlertDialog.infoDialog(mContext,
								getString(R.string.error_connect_internet));
					} else {
						AlertDialog.infoDialog(mContext,
								getString(R.string.error_call_webservice));
					}
				}
			} catch (Exception e) {
				Log.e("Error: ", e.toString());
				SaveBugLog saveBugLog = new SaveBugLog();
				saveBugLog.logBugByException(mContext, "ChangeSimOA",
						"CheckContactSimTask.onPostExecute", e.toString());

			}
			// As in CheckSimTask, closing last keeps the dialog up until the result has been
			// handled.
			progress.dismiss();
		}
	}

	// detection internet connection
	public boolean internet_Detection() {
		try {
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				return true;
			}
			if (!isOnDialog) {
				new LovelyStandardDialog(ChangeSimA0.this, R.style.TintTheme)
						.setTopColorRes(R.color.main_darker_color)
						.setIcon(R.drawable.ic_action_about).setCancelable(false)
						.setTitle(R.string.notification)
						.setMessage(R.string.internet_connection_failed)
						.setPositiveButton(R.string.ok, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isOnDialog = false;
							}
						}).show();
				isOnDialog = true;
			}

		} catch (Exception e) {
			Log.e("Error: ", e.toString());
			SaveBugLog saveBugLog = new SaveBugLog();
			saveBugLog.logBug(ChangeSimA0.this, "ChangeSimAO",
					"internet_Detection", "4", e.toString());
		}
		return false;
	}

	/**
	 * Does nothing when no view has focus, since the window token comes from the focused view.
	 */
	public void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Returns null for an unknown key; both callers check containsKey first.
	 */
	private String getErrorMessageContact(String key) {
		String msg = mapErrorMessage.get(key);
		return msg;
	}
}
