/*
 * Confirmation dialog that, when Submit is pressed, asks the gateway to change the SIM for the
 * transaction id given at construction. Submit disables both buttons and shows the loading layout,
 * then ChangeSimAsyncTask sends the request, and its onPostExecute restores the buttons at the
 * end. Full success ("0" and "00") dismisses the dialog and passes the code to the optional
 * ConfirmListener. Another non-empty code also goes to the listener while the dialog stays open,
 * and other failures show an info dialog.
 */
package com.alnerix.mdealer.ChangeSimAO;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

public class DialogConfirm extends Dialog {
    private Context mContext;

    private String trans_id;

	/**
	 * Null when built with the two-argument constructor; every use checks for null.
	 */
	private ConfirmListener mCallback;

	private TextView btnClose;
    private TextView btnSubmit;
    private FrameLayout layoutLoading;

    public DialogConfirm(Context context, String trans_id) {
		super(context, R.style.MyThemeDialogCustom);
        mContext = context;
        this.trans_id = trans_id;
		mCallback = null;
	}
	public DialogConfirm(Context context, String trans_id, ConfirmListener l) {
		super(context, R.style.MyThemeDialogCustom);
		mContext = context;
		this.trans_id = trans_id;
		mCallback = l;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_change_sim_ao_confirm);
		// Not cancelable, so back press and outside taps do nothing; only Close or a successful
		// response dismisses it.
		setCancelable(false);

		// init
        btnClose = (TextView) findViewById(R.id.btnClose);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        layoutLoading = (FrameLayout) findViewById(R.id.loadingLayout);

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                setDialogState(false);
                new ChangeSimAsyncTask(mContext).execute("1", trans_id);
			}
		});
	}
    /**
     * Passing false locks both buttons and shows the loading overlay while a request runs, so
     * Submit cannot start a second task; passing true reverses it.
     */
    private void setDialogState(boolean enable) {
        btnClose.setEnabled(enable);
        btnSubmit.setEnabled(enable);
        int visible = enable ? View.GONE : View.VISIBLE;
        layoutLoading.setVisibility(visible);
    }
    /**
     * Dialog has no getString, so strings are resolved through the context given to the
     * constructor.
     */
    private String getString(int id) {
        return mContext.getString(id);
    }

	private class ChangeSimAsyncTask extends AsyncTask<String, Byte, Integer> {
		private Context mContext;
		private RequestGatewayWS httpRequest;

		public ChangeSimAsyncTask(Context mContext) {
			this.mContext = mContext;
			httpRequest = new RequestGatewayWS(mContext);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Same codes as the screen's tasks: 0 means no connection, greater than 0 means a
			// response, less than 0 means a failed call, an exception or another action.
			int result = 0;
			if (Utils.hasConnection(mContext)) {
				int i = Integer.parseInt(params[0]);
				// send request
				try {
					if (i == 1) {
						httpRequest.addParam("trans_id", params[1]);

						String logstr = "trans_id: " + params[1];

						result = i * httpRequest.sendRequestWSLog(mContext,
								"https://ws.example/gateway?wsdl",
								"changeSimOutSource", "DialogConfirm",
								"", "doInBackground", logstr);
					} else {
						result = i * -1;
					}

				} catch (Exception e) {
					result = -1;
					Log.e("Error: ", e.toString());
					// The context is cast to Activity here, so this logging call needs the dialog
					// to have been created with an Activity.
					new SaveBugLog().logBugByException((Activity) mContext, "Login", "doInBackground",
							e.toString());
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

					// On success the dialog closes before the listener runs, and onSuccess
					// receives the error code "00", not a transaction id.
					if ((errorCodeGW != null && errorCodeGW.equals("0"))
							&& (errorCode != null && errorCode.equals("00"))) {
                        dismiss();
                        if (mCallback != null) {
                            mCallback.onSuccess(errorCode);
                        }
					} else {
						// A failure code is also passed to onSuccess, with the dialog left open,
						// so the listener must tell success from failure by the code.
						if (errorCode != null && !errorCode.isEmpty()) {
							if (mCallback != null) {
								mCallback.onSuccess(errorCode);
							}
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
				new SaveBugLog().logBugByException(mContext, "changeSimOutSource", "onPostExecute", e.toString());
			}
            // Runs after every outcome and re-enables Close and Submit, so the user can retry or
            // close after a failure.
            setDialogState(true);
		}
	}

	// call back activity
	public interface ConfirmListener {
		public void onSuccess(String transactionID);
	}

}
