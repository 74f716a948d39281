/*
 * Lets the user pick a from and to date, checks the range, and fetches commission records from a
 * gateway web service on a background task. onClick sends the search button to doSearch, which
 * checks both dates against today, against each other and against a 30-day span before search
 * starts CallWSAsynTask. The task's constructor shows a progress dialog, doInBackground sends the
 * request, and onPostExecute reads the reply codes. On success the sorted list and totals go into
 * the SharedData singleton and the activity closes; error code "06" sends the user back to Login.
 * The static act field holds the running instance, and the task uses it as its context.
 */
package com.alnerix.mdealer.reportCommission;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.Commission;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetDateTime;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ReportCommissionSearch extends Activity implements View.OnClickListener {
	private ImageView imageView_back;

	private TextView textView_fromDate, textView_toDate, textView_back;
	private Button btn_search;
	/**
	 * Set by onClick just before the shared date dialog opens, so myDateListener knows which
	 * TextView to fill.
	 */
	boolean isFromDate = false;
	/**
	 * Assigned in onCreate and cleared in onDestroy. CallWSAsynTask reads it when its fields are
	 * initialised, so a task must only be created while this activity is alive.
	 */
	public static Activity act;
	List<Commission> lstCustImage;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Keeps internet_Detection from stacking a second no-connection dialog; set when one is shown,
	 * cleared by its OK button.
	 */
	boolean isOnDailog = false;

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
			if (isFromDate) {
				// DatePicker months are zero-based, hence the +1. Fields are not zero-padded: day
				// 5 of month index 2 becomes "5/3/<year>", which the dd/MM/yyyy parse in doSearch
				// still accepts.
				textView_fromDate.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
			} else {
				textView_toDate.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_commission_search);
		// Must be set before any CallWSAsynTask is built, because the task's request and progress
		// dialog take their context from act.
		act = ReportCommissionSearch.this;

		cd = new ConnectionDetector(getApplicationContext());

		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		textView_back = (TextView) findViewById(R.id.textView_back);
		btn_search = (Button) findViewById(R.id.btn_search_commission);
		textView_fromDate = (TextView) findViewById(R.id.textView_fromDate_commission);
		textView_toDate = (TextView) findViewById(R.id.textView_toDate_commission);

		imageView_back.setOnClickListener(this);
		textView_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		textView_fromDate.setOnClickListener(this);
		textView_toDate.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Clears act only if it still points at this instance, so a newer instance that already
		// replaced it is not wiped.
		if (act == this) {
			act = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageView_back:
				finish();
				break;
			case R.id.textView_back:
				finish();
				break;
			case R.id.btn_search_commission:
				// Connectivity is checked here and again in search and in doInBackground; when it
				// is missing, only the dialog from internet_Detection appears.
				if (internet_Detection()) {
					doSearch();
				}
				break;
			case R.id.textView_fromDate_commission:
				isFromDate = true;
				// Id 999 matches onCreateDialog. A managed dialog is created once and then reused,
				// so later openings keep the date last chosen rather than resetting to today.
				showDialog(999);
				break;
			case R.id.textView_toDate_commission:
				isFromDate = false;
				showDialog(999);
				break;
			default:
				break;
		}
	}

	public void doSearch() {
		try {
			String fromDate = textView_fromDate.getText().toString();
			String toDate = textView_toDate.getText().toString();

			// The stored value is read with default "N/A", so the empty check below only stops a
			// value that was explicitly stored as empty.
			SharedPreferences settings = getSharedPreferences("0", Context.MODE_PRIVATE);
			String str_userName = settings.getString("1", "N/A");

			if (!str_userName.equals("")) {
				if (!textView_fromDate.getText().toString().equals("")) {
					if (!textView_toDate.getText().toString().equals("")) {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
							Date dateFrom = sdf.parse(fromDate);
							Date dateTo = sdf.parse(toDate);
							// Today is turned into a string and parsed with the same pattern, so
							// all three dates are compared as values produced by that format.
							Date currentDate = sdf.parse(GetDateTime.getDateOnlyFormat());

							// Checks run in a fixed order and only the first failure is shown:
							// future from date, future to date, from after to, then span.
							if (dateFrom.after(currentDate)) {
								showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_currentDate));
							} else if (dateTo.after(currentDate)) {
								showMessage(getString(R.string.confirm_toDate_cannot_bigger_than_currentDate));
							} else if (dateFrom.after(dateTo)) {
								showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_toDate));
							}
							// khong cho tim kiem qua 30 ngay
							else if ((dateTo.getTime() - dateFrom.getTime()) / 1000 / 60 / 60 / 24 > 30)
							    showMessage(getString(R.string.confirm_search_period));
							else {
								// Reached only when both dates are no later than today, in order,
								// and at most 30 whole days apart.
								search(fromDate, toDate);
							}
						} catch (Exception e) {
							// Parse failures are only logged; the user sees no message.
							Log.e("error: ", e.toString());
						}

					} else {
						showMessage(getString(R.string.error_choose_toDate));
						// Opens the picker for the missing field straight after the toast.
						textView_toDate.performClick();
					}
				} else {
					showMessage(getString(R.string.error_choose_fromDate));
					textView_fromDate.performClick();
				}
			}
		} catch (Exception e) {
			Log.e("Error: ", e.toString());
		}
	}

	public void showMessage(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Dialog onCreateDialog(int i) {
		if (i == 999) {
			Calendar calendar = Calendar.getInstance();
			int myYear = calendar.get(Calendar.YEAR);
			int myMonth = calendar.get(Calendar.MONTH);
			int myDate = calendar.get(Calendar.DAY_OF_MONTH);

			// The picker starts on the device's current date when the dialog is first created.
			DatePickerDialog dialog = new DatePickerDialog(this, myDateListener, myYear, myMonth, myDate);
			return dialog;
		}
		return null;
	}

	public void search(String txt_fromDate, String txt_toDate) {
		// "1" selects the commission request in doInBackground; any other value skips the request
		// and yields a negative result.
		String type = "1";

		try {
			if (internet_Detection()) {
				CallWSAsynTask callWS = new CallWSAsynTask();
				// Parameters are read by position in doInBackground: type, from date, to date.
				callWS.execute(type, txt_fromDate, txt_toDate);
			}

		} catch (Exception e) {
			Log.e("Error: ", e.toString());
		}
	}

	/**
	 * The Integer result encodes the outcome: positive means a request was sent and the reply
	 * should be read, 0 means no connection or an exception while sending, and negative means an
	 * unknown type.
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
		/**
		 * Both fields are initialised when the task is constructed, on the thread that calls
		 * search.
		 */
		private RequestGatewayWS req = new RequestGatewayWS(ReportCommissionSearch.act);
		private ProgressDialog progress = new ProgressDialog(ReportCommissionSearch.act);

		public CallWSAsynTask() {
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(true);
			progress.setMessage(getString(R.string.loading));
			// The dialog is shown in the constructor, so it is already visible before execute is
			// called.
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			// A second connectivity check on the worker thread; if it fails, result stays 0 and
			// onPostExecute shows the connection message.
			boolean checkInternet = Utils.hasConnection(ReportCommissionSearch.this);

			SharedPreferences settings = getSharedPreferences("0", Context.MODE_PRIVATE);
			// Uses the same key as doSearch but defaults to an empty string here.
			String dealerIsdn = settings.getString("1", "");

			if (checkInternet) {
				int type = Integer.parseInt(params[0]);

				if (type == 1) {
					try {
						req.addParam("dealerIsdn", dealerIsdn);
						req.addParam("startDate", params[1]);
						req.addParam("endDate", params[2]);

                        String logParams = "dealerIsdn:" + dealerIsdn + ",startDate:" + params[1] +
                                " ,endDate:" + params[2];

                        // Multiplying by type (always 1 on this path) passes the sign of
                        // sendRequestWSLog's return straight through, so a non-positive return
                        // lands in the 0 or negative branches.
                        result = type * req.sendRequestWSLog(ReportCommissionSearch.this,
                                "https://api.gateway.example/apigw?wsdl",
                                "reportCommission", "ReportCommissionSearch", Login.token,
                                "doInBackground", logParams);
					} catch (Exception e) {
						Log.e("Error: ", e.toString());
						// The exception is logged and saved through SaveBugLog; result stays 0, so
						// the user is shown the internet-connection message.
						new SaveBugLog().logBugByException(ReportCommissionSearch.this, "ReportCommissionSearch",
								"doInBackground", e.toString());
					}
				} else {
					result = type * -1;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Dismissed before any branch runs, so the dialog closes even when parsing throws.
			progress.dismiss();

			try {
				
				if (result > 0) {
					String errorCodeGW = req.getErrorCodeGW();
					String errorCode = req.getErrorCode();
					String messageCode = req.getMessageCode();
					String messageServerError = new GetServiceString().getMessage(getApplicationContext(), messageCode);
					// Both the gateway code and the service code must be "0" to count as success.
					if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null
							&& errorCode.equals("0")) {
						if (result == 1) {

							lstCustImage = req.parseXMLToListObject("commission", Commission.class);
							// Sorts the records by type, case-insensitively, before storing them.
							Collections.sort(lstCustImage, new Comparator<Commission>() {
								public int compare(Commission cm1, Commission cm2) {
									return cm1.getType().compareToIgnoreCase(cm2.getType());
								}
							});

							//kiem tra danh sach import detail
							if (!lstCustImage.isEmpty()) {
								// set danh sach SharedData
								SharedData.getInstance().reportSearchDataCommission = lstCustImage;
								//parse total sub
								if (req.getTagVal("totalSub") != null) {
									// Each total is overwritten only when its tag is present;
									// otherwise the value from an earlier search stays in
									// SharedData.
									SharedData.getInstance().totalSub = req.getTagVal("totalSub");
								}
								// parse total amount
								if (req.getTagVal("totalAmount") != null) {
									SharedData.getInstance().totalCommission = req.getTagVal("totalAmount");
								}

								// Results travel only through SharedData; the activity closes
								// without calling setResult.
								finish();
							} else {
								new AlertDialog();
								// An empty list leaves the screen open so the user can change the
								// dates.
								AlertDialog.warningDialog(ReportCommissionSearch.this, "Not found data!");
							}
						}
					}
					//check session
					else if ("06".equals(errorCode)) {
						// Error "06" opens Login with the restart flag, and finishAffinity closes
						// this activity and those below it in the same task.
						Intent intent = new Intent(getApplicationContext(), Login.class);
						intent.putExtra("is restart login", true);
						startActivity(intent);
						finishAffinity();
					} else {
						// gan messageserver vao dialog neu  ton tai
						if (messageServerError != null && !messageServerError.isEmpty()) {
							if ("3".equals(errorCode)) {
								new AlertDialog();
								AlertDialog.warningDialog(ReportCommissionSearch.this, messageServerError);
							} else {
								new AlertDialog();
								AlertDialog.warningDialog(ReportCommissionSearch.this, messageServerError);
							}
						} else {
							//gan message mac dinh dialog
							new AlertDialog();
							// Used when no readable message is found for the server's message
							// code.
							AlertDialog.warningDialog(ReportCommissionSearch.this, getString(R.string.error_call_webservice));
						}
					}
				} else if (result == 0) {
					new AlertDialog();
					AlertDialog.warningDialog(ReportCommissionSearch.this, getString(R.string.error_connect_internet));
				} else {
					new AlertDialog();
					// A negative result, from a type other than "1".
					AlertDialog.warningDialog(ReportCommissionSearch.this, getString(R.string.error_call_webservice));
				}
			} catch (Exception e) {
				Log.e("Error: ", e.toString());
				new SaveBugLog().logBugByException(ReportCommissionSearch.this, "Report", "onPostExecute", e.toString());
			}
		}
	}

	/**
	 * Returns true only when the detector reports a connection. Otherwise it shows at most one
	 * dialog and returns false, and an exception also ends in false.
	 */
	public boolean internet_Detection() {
		try {
			isInternetPresent = cd.isConnectingToInternet();
			// check for Internet status
			if (isInternetPresent) {
				return true;
			} else {
				// Internet connection is not present
				// Ask user to connect to Internet
				if (!isOnDailog) {
					new LovelyStandardDialog(this, R.style.TintTheme).setTopColorRes(R.color.main_darker_color)
							.setIcon(R.drawable.ic_action_about).setCancelable(false)
							.setTitle(R.string.notification).setMessage(R.string.internet_connection_failed)
							.setPositiveButton(R.string.ok, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									isOnDailog = false;
								}
							}).show();
					// Set right after show, so repeated taps while the dialog is open do not
					// create more dialogs.
					isOnDailog = true;
				}
			}
		} catch (Exception e) {
			Log.e("Error: ", e.toString());
			new SaveBugLog().logBugByException(ReportCommissionSearch.this, "Report", "internet_Detection", e.toString());
		}
		return false;
	}
}
