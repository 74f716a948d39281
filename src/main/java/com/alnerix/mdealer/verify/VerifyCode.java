/*
 * Screen where the subscriber types the verification code sent to isdn, taken from the
 * INTENT_LOGIN_PHONE_NUMBER extra. onClick either sends the code for checking or, after a
 * confirmation dialog, asks for a new one; both run through CallWSAsynTask, which calls the
 * gateway with isdn and the stored profile serial off the main thread and handles the reply in
 * onPostExecute. On a good check the customer fields from the reply go into SharedData and
 * openNextScreen finishes the screen, opening ProfileDetail only when INTENT_TO_CLASS names it.
 * timer() hides the resend button for 300 seconds at start and after each successful resend.
 */
package com.alnerix.mdealer.verify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alnerix.mdealer.BO.Cus;
import com.alnerix.mdealer.BO.ProfileBean;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.profileDetail.ProfileDetail;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.List;

/**
 * Checks the code that getCodeByIsdnCus sent to the subscriber. The answer carries the
 * subscriber's customer info, which is kept in SharedData before the INTENT_TO_CLASS screen opens.
 */
public class VerifyCode extends Activity implements View.OnClickListener {
	private static final String URL = "https://apigw.gateway.example/apigw?wsdl";
	/**
	 * Request types passed as text in the first task parameter; doInBackground returns the type
	 * multiplied by the gateway's result, so onPostExecute can tell which request it is answering.
	 */
	private static final int RESEND = 1;
	private static final int CHECK_CODE = 2;

	private TextView textView_VerifyOTP_notify, textView_timer;
	private EditText editText_verify_code;
	private Button btn_resend;
	private String isdn, toClass, serial;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_otp);

		isdn = getIntent().getStringExtra("INTENT_LOGIN_PHONE_NUMBER");
		toClass = getIntent().getStringExtra("INTENT_TO_CLASS");
		// UpdateSIMProfile only opens this screen when a profile exists; its serial goes with
		// every request, as it did with the first getCodeByIsdnCus.
		List<ProfileBean> profiles = new Profile(getApplicationContext()).getAllProfileLst();
		// An empty profile list gives an empty serial instead of an index error.
		serial = profiles.isEmpty() ? "" : profiles.get(0).getSerial();

		((TextView) findViewById(R.id.textView_phone_number)).setText(isdn);
		editText_verify_code = (EditText) findViewById(R.id.editText_verify_code);
		textView_VerifyOTP_notify = (TextView) findViewById(R.id.textView_VerifyOTP_notify);
		textView_timer = (TextView) findViewById(R.id.textView_timer);
		btn_resend = (Button) findViewById(R.id.btn_resend);

		findViewById(R.id.btn_next).setOnClickListener(this);
		btn_resend.setOnClickListener(this);
		findViewById(R.id.imageView_back).setOnClickListener(this);
		findViewById(R.id.textView_back).setOnClickListener(this);

		// Starts the countdown at once, so resend stays hidden from the moment the screen opens.
		timer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			new Utils().hideSoftKeyboard(this);
			String code = editText_verify_code.getText().toString().trim();
			// An empty code after trimming is rejected here with no request sent.
			if (code.isEmpty()) {
				textView_VerifyOTP_notify.setText(getString(R.string.wrong_verify_code_input));
				textView_VerifyOTP_notify.setVisibility(View.VISIBLE);
			} else {
				textView_VerifyOTP_notify.setVisibility(View.GONE);
				// The type goes as text next to the code; doInBackground parses it back to an int.
				new CallWSAsynTask().execute(String.valueOf(CHECK_CODE), code);
			}
			break;
		case R.id.btn_resend:
			// Resending needs confirmation: only the positive button starts a task, the negative
			// one just closes the dialog.
			new LovelyStandardDialog(this, R.style.TintTheme)
					.setTopColorRes(R.color.main_darker_color)
					.setIcon(R.drawable.ic_action_about)
					.setCancelable(false)
					.setTitle(R.string.notification)
					.setMessage(R.string.confirm_request_code_again)
					.setPositiveButton(R.string.request, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new CallWSAsynTask().execute(String.valueOf(RESEND));
						}
					})
					.setNegativeButton(R.string.No, null)
					.show();
			break;
		case R.id.imageView_back:
		case R.id.textView_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching this screen's views after it is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	private void openNextScreen() {
		// Any other or missing INTENT_TO_CLASS value only finishes, returning to the screen below.
		if (ProfileDetail.class.getSimpleName().equals(toClass)) {
			startActivity(new Intent(this, ProfileDetail.class));
		}
		finish();
	}

	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
		private RequestGatewayWS req = new RequestGatewayWS(VerifyCode.this);
		private ProgressDialog progress = new ProgressDialog(VerifyCode.this);

		public CallWSAsynTask() {
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(true);
			progress.setMessage(getString(R.string.loading));
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays 0 when there is no connection or the request throws, which onPostExecute
			// reports as an internet error.
			int rs = 0;
			if (Utils.hasConnection(VerifyCode.this)) {
				int requestType = Integer.parseInt(params[0]);
				try {
					// isdn and serial go with both requests; only the check adds the code.
					req.addParam("isdn", isdn);
					req.addParam("serial", serial);
					if (requestType == RESEND) {
						// If sendRequestWSLog returns 1, a resend yields 1 * 1 = 1 (RESEND) and a
						// check 2 * 1 = 2 (CHECK_CODE); a negative return stays negative and is
						// reported as a web-service error.
						rs = requestType * req.sendRequestWSLog(VerifyCode.this, URL, "getCodeByIsdnCus", "VerifyCode", Login.token, "doInBackground", "isdn: " + isdn + ",serial: " + serial);
					} else {
						req.addParam("code", params[1]);
						rs = requestType * req.sendRequestWSLog(VerifyCode.this, URL, "getInforCusByCode", "VerifyCode", Login.token, "doInBackground", "isdn: " + isdn + ",serial: " + serial);
					}
				} catch (Exception e) {
					Log.e("Error: ", e.toString());
					new SaveBugLog().logBugByException(VerifyCode.this, "VerifyCode", "doInBackground", e.toString());
				}
			}
			return rs;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Dismissed before the try, so every branch below, exceptions included, leaves no
			// progress dialog behind.
			progress.dismiss();
			try {
				if (result > 0) {
					String errorCodeGW = req.getErrorCodeGW();
					String errorCode = req.getErrorCode();
					// Looked up by the reply's message code; a null or empty lookup falls back to
					// the gateway's error description.
					String message = new GetServiceString().getMessage(getApplicationContext(), req.getMessageCode());
					if (message == null || message.equals("")) {
						message = req.getErrorDecription();
					}
					// Success needs both the gateway and the service error codes to be "0";
					// otherwise the message is shown, or a generic error when there is none.
					if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("0")) {
						if (result == RESEND) {
							AlertDialog.infoDialog(VerifyCode.this, message);
							// Restarts the 300-second countdown for the new code.
							timer();
						} else if (result == CHECK_CODE) {
							Cus cusInfo = new Cus();
							cusInfo.setName(req.getTagVal("name"));
							cusInfo.setIdNo(req.getTagVal("idNo"));
							// Long.parseLong throws on a missing or non-numeric custId or idType;
							// the catch below logs it and no screen opens.
							cusInfo.setCustId(Long.parseLong(req.getTagVal("custId")));
							cusInfo.setIdType(Long.parseLong(req.getTagVal("idType")));
							cusInfo.setProvince(req.getTagVal("province"));
							cusInfo.setSex(req.getTagVal("sex"));
							cusInfo.setBirthDate(req.getTagVal("birthDate"));
							// Stored in the shared singleton before openNextScreen so the next
							// screen can read the customer and number.
							SharedData.getInstance().customerInfo = cusInfo;
							SharedData.getInstance().cusIsdn = isdn;
							openNextScreen();
						}
					} else if (message != null && !message.isEmpty()) {
						AlertDialog.warningDialog(VerifyCode.this, message);
					} else {
						AlertDialog.warningDialog(VerifyCode.this, getString(R.string.error_call_webservice));
					}
				} else if (result == 0) {
					AlertDialog.warningDialog(VerifyCode.this, getString(R.string.error_connect_internet));
				} else {
					AlertDialog.warningDialog(VerifyCode.this, getString(R.string.error_call_webservice));
				}
			} catch (Exception e) {
				Log.e("Error: ", e.toString());
				new SaveBugLog().logBugByException(VerifyCode.this, "VerifyCode", "onPostExecute", e.toString());
			}
		}
	}

	/**
	 * The resend button is hidden for 300 seconds after each code is sent.
	 */
	public void timer() {
		// Cancelling the old timer first keeps only one countdown running after a resend.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(300000, 1000) {
			public void onTick(long millisUntilFinished) {
				textView_timer.setVisibility(View.VISIBLE);
				btn_resend.setVisibility(View.GONE);
				// Whole seconds left, e.g. 299500 ms remaining prints 299.
				textView_timer.setText(String.format(getString(R.string.expired_in_x_seconds), String.valueOf(millisUntilFinished / 1000)));
			}

			public void onFinish() {
				textView_timer.setVisibility(View.GONE);
				btn_resend.setVisibility(View.VISIBLE);
			}
		}.start();
	}
}
