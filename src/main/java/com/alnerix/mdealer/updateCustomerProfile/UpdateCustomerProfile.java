/*
 * Takes a customer phone number, checks it against a gateway web service using the dealer number
 * from the first locally stored profile, and on success opens the profile-update screens for that
 * number. A click on next runs an internet check, then input validation in doNext, then next(),
 * which starts CallWSAsynTask. The task calls the service off the UI thread, and onPostExecute
 * turns its integer result and the request's error codes into either a dialog or a navigation. On
 * success the phone number is passed on through a new CustomerProfile stored in SharedData, which
 * later screens read.
 */
package com.alnerix.mdealer.updateCustomerProfile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerix.mdealer.BO.CustomerProfile;
import com.alnerix.mdealer.BO.ProfileBean;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.updateSub.UpdateSubCustomerProfile;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.List;

public class UpdateCustomerProfile extends Activity implements View.OnClickListener {

	/**
	 * Static handle to the live instance, used by CallWSAsynTask to build its request and progress
	 * dialog; it is set in onCreate and cleared in onDestroy.
	 */
	public static Activity act;

	private EditText editText_phone_number;
	private TextView textView_phoneNumber_notify;
	private TextView textView_back;
	private ImageView imageView_back;
	private Button btn_next;

	String cusIsdn;
	Profile profile;

	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * True while the no-internet dialog is showing, so repeated checks do not stack more dialogs;
	 * the dialog's OK button sets it back to false.
	 */
	boolean isOnDailog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_customer_profile);

		cd = new ConnectionDetector(getApplicationContext());

		act = this;

		// Shows the no-internet dialog at start-up if there is no connection; the result is
		// ignored here because it is checked again on each next click.
		internet_Detection();

		editText_phone_number = (EditText) findViewById(R.id.editText_phone_number);
		textView_phoneNumber_notify = (TextView) findViewById(R.id.textView_phoneNumber_notify);
		btn_next = (Button) findViewById(R.id.btn_next);
		textView_back = (TextView) findViewById(R.id.textView_back);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);

		btn_next.setOnClickListener(this);
		textView_back.setOnClickListener(this);
		imageView_back.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points at this instance, so a newer
		// instance that has already replaced it keeps its value.
		if (act == this) {
			act = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			if (internet_Detection())
				doNext();
			break;

		case R.id.textView_back:
		case R.id.imageView_back:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	public void doNext() {
		try {
			cusIsdn = editText_phone_number.getText().toString().trim();
			// The input is trimmed first, so a number made only of spaces counts as empty and
			// shows the inline prompt instead of calling the service.
			if (cusIsdn.equals("")) {
				textView_phoneNumber_notify.setVisibility(View.VISIBLE);
				editText_phone_number.requestFocus();
				textView_phoneNumber_notify.setText(getResources().getString(
						R.string.please_enter_phone_number));
			} else {
				Utils utils = new Utils();
				utils.hideSoftKeyboard(UpdateCustomerProfile.this);
				textView_phoneNumber_notify.setVisibility(View.GONE);
				next(cusIsdn);
			}
		} catch (Exception e) {
			Log.e("Error: ", e.toString());
			new SaveBugLog().logBugByException(this, "UpdateCustomerProfile",
					"doNext", e.toString());
		}
	}

	public void next(String cusIsdn) {

		try {
			String isdn = "";
			Profile profile = new Profile(getApplicationContext());
			// The first stored profile supplies the number sent as dealerIsdn; with no stored
			// profile no request is made and a warning is shown instead.
			List<ProfileBean> lstProfile = profile.getAllProfileLst();
			if (!lstProfile.isEmpty()) {
				ProfileBean bean = lstProfile.get(0);
				isdn = bean.getIsdn();
				CallWSAsynTask callWSAsynTask = new CallWSAsynTask();
				// Arguments are request type, dealer number and customer number; type "1" is the
				// only one doInBackground sends.
				callWSAsynTask.execute("1", isdn, cusIsdn);
			} else {
				new AlertDialog();
				AlertDialog.warningDialog(UpdateCustomerProfile.this,
						UpdateCustomerProfile.this
								.getString(R.string.error_get_serial));
			}
		} catch (Exception e) {
			Log.e("Error: ", e.toString());
			new SaveBugLog().logBugByException(this, "UpdateCustomerProfile",
					"next", e.toString());
		}

	}

	public boolean internet_Detection() {
		try {
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				return true;
			} else {
				if (!isOnDailog) {
					new LovelyStandardDialog(this, R.style.TintTheme)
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
			new SaveBugLog().logBugByException(this, "UpdateCustomerProfile",
					"internet_Detection", e.toString());
			return false;
		}
	}

	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
		private RequestGatewayWS req;
		private ProgressDialog progress;

		/**
		 * The progress dialog is shown as soon as the task is built on the UI thread in next(),
		 * and onPostExecute dismisses it whatever the result.
		 */
		public CallWSAsynTask() {
			// define request
			req = new RequestGatewayWS(act);

			// define Progress Dialog
			progress = new ProgressDialog(act);
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(true);
			progress.setMessage(getString(R.string.loading));
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays 0 when there is no connection or the call throws, which onPostExecute reports
			// as a connection error; a positive value means the service answered and its codes
			// must be read; a negative value marks an unknown request type.
			int result = 0;
			// call web service
			boolean isHasConnection = Utils.hasConnection(UpdateCustomerProfile.this);
			if (isHasConnection) {
				int search = Integer.parseInt(params[0]);

				if (search == 1) {
					try {
						req.addParam("dealerIsdn", params[1]);
						req.addParam("isdn", params[2]);
						
						String datalogws = String.format("dealerIsdn: %s, isdn: %s", params[1], params[2]);
						
						// Multiplying by search, which is 1 here, leaves the service's return
						// value unchanged, so a successful checkIsdn reaches onPostExecute as that
						// raw value.
						result = req.sendRequestWSLog(UpdateCustomerProfile.this, "https://api.gateway.example/apigw?wsdl",
						    "checkIsdn", "UpdateCustomerProfile", Login.token,  "doInBackground", datalogws) * search;
					} catch (Exception e) {
						Log.e("Error: ", e.toString());
						new SaveBugLog().logBugByException(UpdateCustomerProfile.this,
										"UpdateCustomerProfile",
										"doInBackground", e.toString());
					}
				} else {
					// unknown request type
					result = -search;
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			progress.dismiss();

			try {
				if (result > 0) {
					String errorCodeGW = req.getErrorCodeGW();
					String errorCode = req.getErrorCode();
					String message = req.getMessageCode();
					String description = req.getErrorDecription();

					GetServiceString getString = new GetServiceString();
					String mess = getString.getMessage(
							getApplicationContext(), message);
					// Success needs both the gateway code and the service code to equal "0"; a
					// missing code counts as an error.
					if (errorCodeGW == null || !errorCodeGW.equals("0") || errorCode == null || !errorCode.equals("0")) { // error
						// When there is no local text for the message key, the server's
						// description is shown as it is.
						if (mess == null || mess.isEmpty()) {
							new AlertDialog();
							AlertDialog.infoDialog(UpdateCustomerProfile.this,
									description);
						} else {
							if ("3".equals(errorCode)) {
								new AlertDialog();
								AlertDialog.warningDialog(UpdateCustomerProfile.this,
										mess);
							} else {
								new AlertDialog();
								if (description == null
										|| description.equals("")) {
									AlertDialog.warningDialog(
											UpdateCustomerProfile.this, mess);

								} else {
									// A description with exactly one colon, such as "x:3", has its
									// second part appended, giving the message, then " 3 ", then
									// the times string; any other form shows only the message.
									String[] error_numbers = description
											.split(":");
									if (error_numbers.length == 2) {
										AlertDialog.warningDialog(
												UpdateCustomerProfile.this,
												mess
														+ " "
														+ error_numbers[1]
														+ " "
														+ getString(R.string.times));
									} else {
										AlertDialog.warningDialog(
												UpdateCustomerProfile.this, mess);
									}
								}

							}

						}
					} else {
						// Only result 1 leads on; any other positive value that comes with success
						// codes shows nothing.
						if (result == 1) { // checkIsdn
							
							// A fresh CustomerProfile replaces any earlier one, so the following
							// screens start from this phone number with no other fields filled.
							SharedData.getInstance().customerProfile = new CustomerProfile();
							SharedData.getInstance().customerProfile.setPhoneNumber(cusIsdn);

							Intent step_one = new Intent(getApplicationContext(),
									UpdateSubCustomerProfile.class);
							startActivity(step_one);

							
							
						}

					}

				} else if (result == 0) {
					// Result 0 means no connection or an exception during the call.
					new AlertDialog();
					AlertDialog.infoDialog(UpdateCustomerProfile.this,
							UpdateCustomerProfile.this
									.getString(R.string.error_connect_internet));
				} else {
					new AlertDialog();
					AlertDialog.infoDialog(UpdateCustomerProfile.this,
							UpdateCustomerProfile.this
									.getString(R.string.error_call_webservice));
				}
			} catch (Exception e) {
				Log.e("Error: ", e.toString());
				new SaveBugLog().logBugByException(UpdateCustomerProfile.this,
						"UpdateCustomerProfile",
						"onPostExecute", e.toString());
			}
		}
	}
}
