/*
 * Shows a phone number, a dealer number and a content text passed in the launching Intent and, on
 * confirm, sends them with the dealer isdn of the stored profile to the gateway operation
 * sellIsdnMobileNice from a background task. onCreate reads the extras and the profile, and
 * initView wires the buttons and fills the text views. The confirm button starts CallWSAsynTask,
 * whose onPostExecute runs on the UI thread and reads the gateway codes. Those codes choose a
 * success or failure dialog from showDialog, or a plain info dialog. In showDialog the button text
 * decides whether closing the dialog finishes this screen or returns to MyNumberActivity.
 */
package com.alnerix.mdealer.myNumber;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.transactionDetail.TransactionDetailActivity;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.util.Locale;

public class NumberTransactionDetailActivity extends Activity {
    private ImageView btnBack;
    private Button btnConfirm;
    private TextView tvPhoneNumber;
    private TextView tvDealerNumber;
    private TextView tvContent;
    private String phoneNumber;
    private String dealerNumber;
    private String content;
    /**
     * Isdn of the first stored profile, sent as dealerIsdn; the extra dealerNumber is sent as
     * destIsdn instead.
     */
    private String mDealerIsdn;
    /**
     * Tag handed to sendRequestWSLog and SaveBugLog in doInBackground.
     */
    private static final String CLASS_NAME = TransactionDetailActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_number_transaction_detail);
        super.onCreate(savedInstanceState);

        // A missing extra stays null; the string concatenation in setData then shows the text null
        // after the dealer and content labels.
        phoneNumber = getIntent().getStringExtra("NUMBER");
        dealerNumber = getIntent().getStringExtra("DEALER_NUMBER");
        content = getIntent().getStringExtra("CONTENT");
        Profile db = new Profile(this);
        // Takes the isdn of the first profile in the returned list, so a profile must already be
        // stored when this screen opens.
        mDealerIsdn = db.getAllProfileLst().get(0).getIsdn();
        // initView runs after the fields are read because setData, which it calls last, displays
        // them.
        initView();
    }

    private void initView() {
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        tvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        tvDealerNumber = (TextView) findViewById(R.id.tv_dealer_number);
        tvContent = (TextView) findViewById(R.id.tv_content);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays disabled until onPostExecute re-enables it, so repeated taps cannot start
                // overlapping requests.
                btnConfirm.setEnabled(false);
                // Argument order must match doInBackground: index 0 is the function number, 1
                // phoneNumber, 2 the dealer isdn, 3 the language, 4 the content, 5 dealerNumber,
                // which is sent as destIsdn.
                new CallWSAsynTask().execute("1", phoneNumber, mDealerIsdn, Locale.getDefault().getLanguage(), content, dealerNumber);
            }
        });
        setData();
    }

    private void setData(){
        tvPhoneNumber.setText(phoneNumber);
        // Labels are bold and the values are inserted into the markup as they are, so characters
        // such as < in dealerNumber or content are read as HTML.
        setHtmlText(tvDealerNumber, "<b>"+getResources().getString(R.string.transaction_report_dealer_number)+"</b>"+"  "+dealerNumber);
        setHtmlText(tvContent, "<b>"+getResources().getString(R.string.transaction_detail_content)+"</b>"+"  "+"<font color=\"#757575\">"+content+"</font>");
    }

    private void setHtmlText(TextView tv, String text){
        // FROM_HTML_MODE_COMPACT needs API 24; older devices use the one-argument form, which is
        // deprecated from that level on.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            tv.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        }else{
            tv.setText(Html.fromHtml(text));
        }
    }

    @SuppressWarnings("deprecation")
    public void showDialog(String title, String content, int resourceImage, String buttonName){
        final Dialog dialog = new Dialog(NumberTransactionDetailActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_detail_number);
        dialog.show();
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        Button btnContinue = (Button) dialog.findViewById(R.id.btn_continue);
        ImageView ivSuccess = (ImageView) dialog.findViewById(R.id.iv_status);

        tvTitle.setText(title);
        tvContent.setText(content);
        ivSuccess.setBackgroundResource(resourceImage);
        btnContinue.setText(buttonName);

        // Only the try-again label keeps its own casing; every other label is shown in capitals.
        if(buttonName.equals(getResources().getString(R.string.try_again))){
            btnContinue.setAllCaps(false);
        }else{
            btnContinue.setAllCaps(true);
        }

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismiss listener is cleared first so that the navigation below does not run
                // a second time through onDismiss.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                if(buttonName.equals(getResources().getString(R.string.try_again))){
                    finish();
                }else{
                    Intent intent = new Intent(NumberTransactionDetailActivity.this, MyNumberActivity.class);
                    // If MyNumberActivity is already in the task, CLEAR_TOP finishes the
                    // activities above it, this one included.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        // Handles closing the dialog without its button, for example with the back key, and gives
        // the same outcome as the button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(buttonName.equals(getResources().getString(R.string.try_again))){
                    finish();
                }else{
                    Intent intent = new Intent(NumberTransactionDetailActivity.this, MyNumberActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        //set Dialog full width
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background inset by 50 pixels on each side leaves a margin around the
        // full-width dialog.
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 50);
        window.setBackgroundDrawable(insetDrawable);
    }

    /**
     * Runs one sellIsdnMobileNice call. The constructor runs where the task is created on the UI
     * thread and shows the progress dialog, doInBackground calls the gateway, and onPostExecute
     * hides the dialog and reports the outcome.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req = new RequestGatewayWS(NumberTransactionDetailActivity.this);
        private ProgressDialog progress = new ProgressDialog(NumberTransactionDetailActivity.this);

        public CallWSAsynTask() {
            super();
            progress.setCanceledOnTouchOutside(false);
            // The back key can close the progress dialog, but the task keeps running and still
            // reports in onPostExecute.
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (!Utils.hasConnection(NumberTransactionDetailActivity.this)) {
                // 0 is the no-connection code, which onPostExecute turns into the internet error.
                return 0;
            } else {
                int functionNumber = Integer.parseInt(params[0]);
                try {
                    req.addParam("isdn", params[1]);
                    req.addParam("dealerIsdn", params[2]);
                    req.addParam("token", Login.token);
                    req.addParam("destIsdn", params[5]);
                    req.addParam("content", params[4]);
                    req.addParam("lang", params[3]);

                    String mLog = "isdn: " + params[1] + ","
                            + "dealerIsdn: " + params[2] + ","
                            + "destIsdn: " + params[5] + ","
                            + "content: " + params[4] + ","
                            + "lang: " + params[3];

                    // With function number 1 the result keeps the sign and value of
                    // sendRequestWSLog; onPostExecute reads above 0 as a gateway reply and below 0
                    // as a web service error.
                    return functionNumber
                            * req.sendRequestWSLog(
                            NumberTransactionDetailActivity.this, "https://apigw.example/apigw?wsdl",
                            "sellIsdnMobileNice", CLASS_NAME, Login.token,
                            "doInBackground", mLog);
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    // After logging, control falls through to return 0, so an exception is
                    // reported as a connection error.
                    new SaveBugLog().logBugByException(NumberTransactionDetailActivity.this, CLASS_NAME, "doInBackground", e.toString());
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progress.dismiss();
            // The button is re-enabled before the result is read, so the user can retry after any
            // outcome.
            btnConfirm.setEnabled(true);
            try {
                String errorCodeGW;
                String errorCode;
                String messageCode;
                String errorDecription;
                if (result > 0) {
                    errorCodeGW = req.getErrorCodeGW();
                    errorCode = req.getErrorCode();
                    messageCode = req.getMessageCode();
                    errorDecription = req.getErrorDecription();
                    new GetServiceString().getMessage(getApplicationContext(), messageCode);
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("0")) {
                        // Success needs both the gateway code and the operation code to be 0; the
                        // dialog shows the server description, and its continue button leads to
                        // MyNumberActivity.
                        showDialog(getResources().getString(R.string.success), errorDecription, R.drawable.ic_sim_success, getResources().getString(R.string.text_continue));
                    } else {
                        // A null messageCode shows the failure dialog with the server description.
                        if (messageCode == null) {
                            showDialog(getResources().getString(R.string.transaction_fail), errorDecription, R.drawable.ic_fail, getResources().getString(R.string.try_again));
                            return;
                        }
                        // Only the part before the first colon is looked up, so error.puk:2 looks
                        // up error.puk. The PUK checks below compare the whole messageCode, so
                        // they match only a code with no colon; error.puk:2 reaches the last
                        // branch.
                        String[] arrResponse = messageCode.split(":");
                        String message = new GetServiceString().getMessage(NumberTransactionDetailActivity.this, arrResponse[0]);
                        // A non-empty server description takes precedence; the PUK messages, or
                        // else the message of the code, appear only when it is empty.
                        if (errorDecription != null && !errorDecription.isEmpty()) {
                            showDialog(getResources().getString(R.string.transaction_fail), errorDecription, R.drawable.ic_fail, getResources().getString(R.string.try_again));
                            return;
                        }
                        if (messageCode.equals("error.puk")) {
                            new AlertDialog();
                            AlertDialog.infoDialog(NumberTransactionDetailActivity.this, getString(R.string.wrong_puk));
                        } else if (messageCode.equals("error.empty.puk")) {
                            new AlertDialog();
                            AlertDialog.infoDialog(NumberTransactionDetailActivity.this, getString(R.string.empty_puk));
                        } else {
                            // Falls back to the generic web service error when no non-empty text
                            // exists for the code.
                            AlertDialog.infoDialog(NumberTransactionDetailActivity.this, message != null && !message.isEmpty() ? message : getString(R.string.error_call_webservice));
                        }
                    }
                } else {
                    // 0 means no connection or an exception in doInBackground; a negative result
                    // means the gateway call itself failed.
                    if (result == 0) {
                        new AlertDialog();
                        AlertDialog.infoDialog(NumberTransactionDetailActivity.this, getString(R.string.error_connect_internet));
                    } else {
                        new AlertDialog();
                        AlertDialog.infoDialog(NumberTransactionDetailActivity.this, getString(R.string.error_call_webservice));
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(NumberTransactionDetailActivity.this, "RegisterSubStepOne", "onPostExecute", e.toString());
            }
        }
    }
}
