/*
 * Shows the details of a phone number being bought and, on confirm, calls the gateway operation
 * buyIsdnMobileNice in a background task. The task sends the number, the dealer's own number and
 * the device language. onCreate parses the number from a JSON intent extra and takes the dealer
 * number from the first stored profile; initView then wires the views and fills them through
 * setData. The task's onPostExecute turns the reply into a success dialog, a retry dialog or an
 * info message. showDialog's button text decides whether tapping retries the purchase or opens
 * SimStoreActivity. The activity also handles keyboard dismissal for the PIN field, hiding both
 * the keyboard and the PIN container.
 */
package com.alnerix.mdealer.transactionDetail;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alnerix.mdealer.BO.BuyNumber;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.simStore.SimStoreActivity;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.DateTimeUtils;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.views.PinEditText;
import com.alnerix.ws.RequestGatewayWS;

import java.util.Locale;

public class DetailNumberActivity extends Activity implements PinEditText.handleDismissingKeyboard {

    /**
     * Tag passed to the request logger and to SaveBugLog in doInBackground.
     */
    private static final String CLASS_NAME = DetailNumberActivity.class.getSimpleName();
    private ImageView btnBack;
    private Button btnConfirm;

    private TextView tvPhoneNumber, tvAmount, tvExpire, tvSeller;
    private PinEditText edtPin;
    private LinearLayout pinView;
    /**
     * The dealer's own number, read once in onCreate and sent with every purchase request.
     */
    private String mDealerIsdn;
    private FrameLayout pinContainer;

    /**
     * setData, the confirm handler and the success title all read this without a null check, so
     * the extra has to be present.
     */
    private BuyNumber buyNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail_number);
        super.onCreate(savedInstanceState);

        Gson gson = new Gson();
        // The extra holds a BuyNumber serialized as JSON. Gson builds the object by field names,
        // so the JSON keys must match the BuyNumber fields.
        buyNumber = gson.fromJson(getIntent().getStringExtra("NUMBER_DETAIL"), BuyNumber.class);

        Profile profile = new Profile(this);
        // Needs at least one stored profile. If there are several, only the first one's number is
        // used.
        mDealerIsdn = profile.getAllProfileLst().get(0).getIsdn();
        initView();
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        btnConfirm = findViewById(R.id.btn_confirm);
        tvPhoneNumber = findViewById(R.id.tv_phone_number);
        tvAmount = findViewById(R.id.tv_amount);
        tvSeller = findViewById(R.id.tv_seller);
        tvExpire = findViewById(R.id.tv_expire_date);
        edtPin = findViewById(R.id.edt_pin);
        pinView = findViewById(R.id.ln_pinview);
        pinContainer = findViewById(R.id.ln_pin);


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // PinEditText calls back into dismissKeyboard through this registration.
        edtPin.setHandleDismissingKeyboard(this);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // doInBackground reads the arguments by position: operation type, number to buy,
                // dealer number, then the language code of the default locale.
                new CallWSAsynTask().execute("1", buyNumber.getIsdn(), mDealerIsdn, Locale.getDefault().getLanguage());
            }
        });
        // Runs after the findViewById calls above, because it writes into those views.
        setData();

        edtPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void setData() {
        tvPhoneNumber.setText(buyNumber.getIsdn());
        tvSeller.setText(buyNumber.getStaffName());
        // The price is shown by plain concatenation with a fixed dollar sign. No currency or
        // decimal formatting is applied.
        String amount = "$" + buyNumber.getPrice();
        tvAmount.setText(amount);
        tvExpire.setText(DateTimeUtils.convertDate(buyNumber.getCreateDate()));
    }

    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtPin, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtPin.getWindowToken(), 0);
    }

    /**
     * Marks the first length indicators as active and the rest as inactive. For example, length 2
     * with four children gives two active and two inactive. Every child of pinView must be an
     * ImageView, or the cast throws.
     */
    private void updatePinView(int length) {
        for (int i = 0; i < pinView.getChildCount(); i++) {
            ImageView imageView = (ImageView) pinView.getChildAt(i);

            if (i < length) {
                imageView.setImageResource(R.drawable.ic_active);
            } else {
                imageView.setImageResource(R.drawable.ic_pin_inactive);

            }
        }
    }

    /**
     * The retry or continue mode is chosen only by comparing buttonText with the try_again string.
     * A caller must pass exactly that resource text to get retry behaviour.
     */
    public void showDialog(String title, String content, int icon, final String buttonText) {
        pinContainer.setVisibility(View.GONE);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_detail_number);
        dialog.show();

        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        Button btn = dialog.findViewById(R.id.btn_continue);
        ImageView imgStatus = dialog.findViewById(R.id.iv_status);

        tvTitle.setText(title);
        tvContent.setText(content);
        imgStatus.setBackgroundResource(icon);
        btn.setText(buttonText);

        // The retry label keeps its own casing. Every other label is shown in capitals.
        if (buttonText.equals(getResources().getString(R.string.try_again))) {
            btn.setAllCaps(false);
        }
        else {
            btn.setAllCaps(true);
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismiss listener is removed first, so dismissing here does not also start
                // SimStoreActivity from onDismiss. The button's action then runs only once.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                 if (buttonText.equals(getResources().getString(R.string.try_again))) {
                    // Retries with the same arguments as the confirm button, in a new task with
                    // its own progress dialog.
                    new CallWSAsynTask().execute("1", buyNumber.getIsdn(), mDealerIsdn, Locale.getDefault().getLanguage());
                }
                else {
                    Intent intent = new Intent(DetailNumberActivity.this, SimStoreActivity.class);
                    // CLEAR_TOP reuses an existing SimStoreActivity and drops any activities above
                    // it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });


        // For a non-retry dialog, a dismissal other than through the button, such as back,
        // opens SimStoreActivity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!buttonText.equals(getResources().getString(R.string.try_again))) {
                    Intent intent = new Intent(DetailNumberActivity.this, SimStoreActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });


        Window window = dialog.getWindow();
        // The dialog spans the screen width, its height wraps the content, and the transparent
        // background is inset 50 px on every side to leave a margin.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable inset = new InsetDrawable(back, 50);
        window.setBackgroundDrawable(inset);


    }

    @Override
    public void dismissKeyboard() {
        hideKeyboard();
        pinContainer.setVisibility(View.GONE);
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req;

        /**
         * Each task has its own ProgressDialog. It is created and shown in the constructor, on the
         * thread that starts the task, and dismissed in onPostExecute.
         */
        private ProgressDialog progress;
        public CallWSAsynTask() {
            req = new RequestGatewayWS(DetailNumberActivity.this);
            progress = new ProgressDialog(DetailNumberActivity.this);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int res = 0;

            // With no connection, res stays 0 and onPostExecute shows the internet error. An
            // exception below sets -1, so the web service error is shown.
            if (Utils.hasConnection(DetailNumberActivity.this)) {
                int type = Integer.parseInt(params[0]);
                try {
                    // The token goes out as a request parameter but appears masked in the log text
                    // below.
                    req.addParam("token", Login.token);
                    req.addParam("isdn", params[1]);
                    req.addParam("dealerIsdn", params[2]);
                    // The stock fields are always sent as empty strings.
                    req.addParam("stockIsdnId", "");
                    req.addParam("stockModelId", "");
                    req.addParam("lang", params[3]);

                    StringBuilder wsLog = new StringBuilder();
                    wsLog.append("token: ").append("***").append(",")
                            .append("isdn: ").append(params[1]).append(",")
                            .append("dealerIsdn: ").append(params[2]).append(",")
                            .append("stockIsdnId: ").append(",")
                            .append("stockModelId: ").append(",")
                            .append("lang: ").append(params[3]);
                    // Type 1 keeps the sign of the gateway return value, so a positive result
                    // means the gateway call returned a positive value.
                    res = type * req.sendRequestWSLog(DetailNumberActivity.this, "https://apigw.telco.example/apigw?wsdl", "buyIsdnMobileNice",
                            CLASS_NAME, Login.token, "doInBackground", wsLog.toString());
                } catch (Exception e) {
                    res = -1;
                    Log.e("Error: ", e.toString());
                    // The exception is also recorded through SaveBugLog under CLASS_NAME.
                    new SaveBugLog().logBugByException(DetailNumberActivity.this, CLASS_NAME, "doInBackground", e.toString());
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Dismissed before any result dialog is shown.
            progress.dismiss();
            try {
                if (integer > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String desc = req.getErrorDecription();

                    // Success requires both the gateway and the service error codes to be "0"; a
                    // null in either counts as failure.
                    // A failure without a message code gets the retry dialog with a generic text.
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("0")) { // success
                        // The title includes the bought number. The continue label means that
                        // tapping or dismissing the dialog opens SimStoreActivity.
                        showDialog(getString(R.string.transaction_success, buyNumber.getIsdn()), desc,
                                R.drawable.ic_sim_success, getResources().getString(R.string.text_continue));
                    } else {
                        // Only the part before the first ":" is passed to GetServiceString.
                        if (messageCode == null) {
                            showDialog(getResources().getString(R.string.transaction_fail),
                                    desc != null && !desc.isEmpty() ? desc : getString(R.string.error_call_webservice),
                                    R.drawable.ic_fail, getResources().getString(R.string.try_again));
                            // Returning here keeps the null messageCode away from the split below.
                            return;
                        }
                        String[] codeResult = messageCode.split(":");
                        new GetServiceString().getMessage(DetailNumberActivity.this, codeResult[0]);

                        // A description always gets the retry dialog. Without one, only the exact
                        // codes error.puk and error.empty.puk show a message; any other code shows
                        // nothing.
                        if (desc != null && !desc.isEmpty()) {
                            showDialog(getResources().getString(R.string.transaction_fail), desc,
                                    R.drawable.ic_fail, getResources().getString(R.string.try_again));
                        }
                        else {
                            if (messageCode.equals("error.puk")) {
                                new AlertDialog();
                                AlertDialog.infoDialog(DetailNumberActivity.this, getString(R.string.wrong_puk));
                            }

                            if (messageCode.equals("error.empty.puk")) {
                                AlertDialog.infoDialog(DetailNumberActivity.this, getString(R.string.empty_puk));
                            }
                        }

                    }
                } else if (integer == 0) {
                    // Zero also comes back when there is a connection but the gateway returns 0,
                    // so that case shows the internet error as well.
                    AlertDialog.infoDialog(DetailNumberActivity.this, getString(R.string.error_connect_internet));
                } else {
                    // A negative value comes from the -1 set on exception, or from a negative
                    // gateway return value.
                    AlertDialog.infoDialog(DetailNumberActivity.this, getString(R.string.error_call_webservice));
                }

            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                // Entries from this handler are filed under the literal name given here, not under
                // CLASS_NAME.
                new SaveBugLog().logBugByException(DetailNumberActivity.this, "RegisterSubStepOne"
                        , "onPostExecute", e.toString());
            }
        }
    }
}
