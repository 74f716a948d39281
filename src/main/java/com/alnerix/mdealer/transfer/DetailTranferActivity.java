/*
 * Shows a money transfer passed in through intent extras and carries it out with up to three
 * gateway requests, each run by CallWSAsynTask. When the screen is created it sends a discount
 * check (type 3). Continue opens a confirmation dialog, and its yes button sends the transfer
 * (type 1). If that reply asks for OTP confirmation, a PIN sheet collects it and sends the confirm
 * request (type 2). doInBackground multiplies the service result by the request type, and
 * onPostExecute compares that product with 1, 2 and 3, then reads the error code, messages and raw
 * reply from the same RequestGatewayWS instance. Closing the success dialog sets the static
 * TransferActivity.success and finishes the screen.
 */
package com.alnerix.mdealer.transfer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.cashin.InputPinSuccessListener;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.pin.PinEmoney;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

public class DetailTranferActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_amount, tv_content, tv_phone, tv_name;
    /**
     * These start as empty strings in the constructor and are then replaced by intent extras in
     * onCreate, where a missing extra gives null.
     */
    private String amount, content, phone, acount, name;
    private ProgressDialog progressDialog;
    private PinEmoney bottomSheetDialog;
    private ImageView btnBack;

    public DetailTranferActivity() {
        amount = "";
        content = "";
        phone = "";
        acount = "";
        name = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_tranfer);

        tv_amount = findViewById(R.id.tv_amount);
        tv_content = findViewById(R.id.tv_content);
        tv_phone = findViewById(R.id.tv_phone);
        tv_name = findViewById(R.id.tv_name);
        findViewById(R.id.btnContinue).setOnClickListener(this);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        amount = getIntent().getStringExtra("AMOUNT");
        phone = getIntent().getStringExtra("PHONE");
        content = getIntent().getStringExtra("CONTENT");
        acount = getIntent().getStringExtra("ACOUNT");
        name = getIntent().getStringExtra("NAME");
        if (!TextUtils.isEmpty(name)) {
            // The name line is shown only when a name was passed; otherwise it is hidden rather
            // than shown empty.
            tv_name.setText(String.format(getString(R.string.title_name_transfer), name));
        } else {
            tv_name.setVisibility(View.GONE);
        }
        tv_phone.setText(String.format(getResources().getString(R.string.title_phone_transfer), phone));
        // The amount is displayed exactly as received; commas are removed only when it is sent to
        // the service.
        tv_amount.setText(String.format("%s USD", amount));
        tv_content.setText(content);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        // The discount check starts as soon as the views are ready, and the progress dialog stays
        // up until onPostExecute dismisses it.
        getDiscountInfo();
    }

    private void getDiscountInfo() {
        progressDialog.show();
        CallWSAsynTask asyn = new CallWSAsynTask();
        // Arguments are the request type "3", the sender account and the amount, in the order
        // doInBackground reads them.
        asyn.execute("3", Utils.cutPhoneEmoney(acount), amount);
    }

    public void showDialogConfirm(String content) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView tv_content;
        tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setText(content);
        View btn_yes = dialog.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is closed first, and only the yes button starts the transfer; no and
                // close just dismiss it.
                handelTransfer();
            }
        });
        View btn_no = dialog.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showDialogWarning(String title, String content, final int type) {
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_errors);
        TextView tv_content, tv_title;
        ImageView image_warning;
        tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        image_warning = (ImageView) dialog.findViewById(R.id.image_warning);
        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        // Type 1 means success and gets a check icon with a continue label; any other type gets a
        // failure icon and a retry label.
        if (type == 1) {
            image_warning.setImageResource(R.drawable.ic_check_circle);
            btn_yes.setText(getResources().getString(R.string.title_continue));
        } else {
            btn_yes.setText(getResources().getString(R.string.please_check_and_try_again));
            image_warning.setImageResource(R.drawable.ic_fail);
        }
        tv_title.setText(title);
        if (TextUtils.isEmpty(content)) {
            // An empty description hides the body, so only the title shows.
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setText(content);
        }
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the success dialog leaves the screen, while a failure dialog keeps it open
                // for another try.
                if (type == 1)
                    goBack();
            }
        });
        dialog.findViewById(R.id.image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void goBack() {
        // The static flag is set before finish so it already holds true when the previous screen
        // resumes.
        TransferActivity.success = true;
        finish();
    }


    private void handelTransfer() {
        // Without a connection the transfer request is not sent.
        if (Utils.checkInternetConnection(this)) {
            String a = Utils.cutPhoneEmoney(acount);
            String b = Utils.cutPhoneEmoney(phone);
            progressDialog.show();
            CallWSAsynTask asyn = new CallWSAsynTask();
            // The argument order is type, sender, target, content and amount; doInBackground case
            // 1 reads them by these indexes.
            asyn.execute("1", a, b, content, amount);
        }
    }

    private void showInputOTP() {
        // The PIN entered here is sent as the otp parameter of a type 2 request for the same
        // sender account.
        bottomSheetDialog = new PinEmoney(this, new InputPinSuccessListener() {
            @Override
            public void OnInputSuccess(String pin) {
                bottomSheetDialog.dismiss();
                CallWSAsynTask asyn = new CallWSAsynTask();
                asyn.execute("2", Utils.cutPhoneEmoney(acount), pin);
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnContinue:
                showDialogConfirm(String.format(getString(R.string.confirm_request_transfer), phone));
                break;
        }
    }


    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Each task makes its own gateway object, and onPostExecute reads the error code, messages
         * and raw XML from this same instance after the call.
         */
        private RequestGatewayWS req;

        public CallWSAsynTask() {
            req = new RequestGatewayWS(DetailTranferActivity.this);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The first argument selects the request. An unknown type gives a negative result,
            // which onPostExecute sends to the web-service error dialog.
            int isType = Integer.parseInt(params[0]);
            int res = -1;
            try {
                String sentLog = "";
                switch (isType) {
                    case 1:
                        req.addParam("msisdn", params[1]);
                        req.addParam("targetIsdn", params[2]);
                        // Escapes XML special characters. & must be replaced first, or the
                        // entities added after it would be escaped again. For example, a<b&c
                        // becomes a&lt;b&amp;c.
                        req.addParam("content", params[3].replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
                        // Thousands separators are removed before sending, so "1,000" goes out as
                        // "1000".
                        req.addParam("amount", params[4].replace(",", ""));
                        req.addParam("transType", "TRANSFER");
                        sentLog = "msisdn: " + params[1] + ", targetIsdn: " + params[2] + ", content: " + params[3] + ", amount: " + params[4] + ",transType : TRANSFER";
                        // When the call returns 1, the result equals the request type, here 1; a
                        // zero return stays zero and a negative one stays negative.
                        res = req.sendRequestWSLog(DetailTranferActivity.this, "https://apigw.gateway.example/apigw?wsdl", "makeTransDigital", "TransferActivity", Login.token, "doInBackground", sentLog) * isType;
                        break;
                    case 2:
                        req.addParam("msisdn", params[1]);
                        req.addParam("otp", params[2]);
                        // the OTP itself is kept out of the request log
                        sentLog = "msisdn: " + params[1] + ", otp: ***";
                        res = req.sendRequestWSLog(DetailTranferActivity.this, "https://apigw.gateway.example/apigw?wsdl", "confirmTransDigital", "TransferActivity", Login.token, "doInBackground", sentLog) * isType;
                        break;
                    case 3:
                        req.addParam("msisdn", params[1]);
                        req.addParam("amount", params[2].replace(",", ""));
                        req.addParam("transType", "TRANSFER");
                        sentLog = "msisdn: " + params[1] + ", amount: " + params[2] + ",transType : TRANSFER";
                        res = req.sendRequestWSLog(DetailTranferActivity.this, "https://apigw.gateway.example/apigw?wsdl", "checkDiscountTransDigital", "TransferActivity", Login.token, "doInBackground", sentLog) * isType;
                        break;
                    default:
                        res = -isType;
                        break;
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                // Any exception during the request ends in 0, which onPostExecute shows as a
                // web-service error.
                res = 0;
            }
            return res;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                if (result > 0) {
                    String errorCode = req.getErrorCode();
                    // An error code of "2" is handled as an expired session, and nothing else is
                    // shown for that reply.
                    if ("2".equals(errorCode)) {
                        AlertDialog.showSessionExpired(DetailTranferActivity.this);
                        return;
                    }
                    String msgCode = req.getMessageCode();
                    String msgDescription = req.getErrorDecription();
                    new GetServiceString().getMessage(DetailTranferActivity.this, msgCode);
                    new GetServiceString().getMessage(DetailTranferActivity.this, msgDescription);
                    // The discount is parsed for every reply but used only in the type 3 branch.
                    String discount = RequestGatewayWS.parseXMLToVal(req.getOriginal(), "discount");
                    // The discount panel appears only for a successful type 3 reply with a
                    // non-empty discount. A successful type 3 reply without a discount falls into
                    // the next branch, whose switch has no case 3, so nothing is shown.
                    if (result == 3 && errorCode != null && errorCode.equals("0") && !TextUtils.isEmpty(discount)) {
                        LinearLayout container_discount = findViewById(R.id.container_discount);
                        container_discount.setVisibility(View.VISIBLE);
                        TextView tv_amount = findViewById(R.id.tv_amount_discount);
                        TextView tv_content = findViewById(R.id.tv_content_discount);
                        TextView tv_name = findViewById(R.id.tv_name_discount);
                        TextView tv_discount = findViewById(R.id.tv_discount);
                        if (TextUtils.isEmpty(name)) {
                            tv_name.setVisibility(View.GONE);
                        } else {
                            tv_name.setText(String.format(getString(R.string.title_name_transfer), name));
                        }
                        tv_amount.setText(String.format("%s USD", amount));
                        tv_content.setText(getString(R.string.title_transfer_money_to_alnerix));
                        tv_discount.setText(discount);
                    } else if (errorCode != null && errorCode.equals("0")) {
                        switch (result) {
                            case 1: {
                                String confirm_otp = RequestGatewayWS.parseXMLToVal(req.getOriginal(), "confirmOtp");
                                // A confirmOtp of "1" means the transfer still needs an OTP; any
                                // other value means it already went through.
                                if ("1".equals(confirm_otp)) {
                                    showInputOTP();
                                } else {
                                    String resultSuccess = String.format(getResources().getString(R.string.transactions_successfully),
                                            String.format("%s USD", amount), phone);
                                    showDialogWarning(getResources().getString(R.string.text_successfully), resultSuccess, 1);
                                }
                                break;

                            }
                            case 2:
                                // A successful OTP confirmation shows the same success text as a
                                // transfer that needed no OTP.
                                String resultSuccess = String.format(getResources().getString(R.string.transactions_successfully),
                                        String.format("%s USD", amount), phone);
                                showDialogWarning(getResources().getString(R.string.text_successfully), resultSuccess, 1);
                                break;

                        }
                    } else {
                        // Any error code other than "0" shows the service's description as a
                        // failure, and this includes a failed discount check when the screen
                        // opens.
                        showDialogWarning(getResources().getString(R.string.transactions_failed), msgDescription, 0);
                    }
                } else {
                    // A result of zero or less means no usable reply came back.
                    AlertDialog.infoDialog(DetailTranferActivity.this, getString(R.string.error_call_webservice));
                }
            } catch (Exception e) {
                // A failure while handling the reply only closes the progress dialog, and no
                // message is shown.
                progressDialog.dismiss();
            }
        }
    }
}
