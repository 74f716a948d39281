/*
 * Runs the dealer screen that sells either a top-up or a pin code, chosen by the TYPE extra, as a
 * two-step form backed by gateway calls. The input view takes a target number and an amount; Next
 * validates them and asks the gateway for discount info, and that reply switches to a confirm
 * view. Submit opens a yes/no popup whose yes sends the transaction; if the reply asks for an OTP,
 * a PIN dialog sends a second, confirming call. Every gateway call runs in the inner AsyncTask,
 * which shares the progress dialog and picks its handling by service name in onPostExecute, and
 * success dialogs end in resetView. In top-up mode a presenter also loads recent transactions into
 * a history list.
 */
package com.alnerix.mdealer.reload.topup_pincode;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.cashin.InputPinSuccessListener;
import com.alnerix.mdealer.dealerManagement.DealerActivity;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.pin.PinEmoney;
import com.alnerix.mdealer.searchtransaction.TransactionPresenterImpl;
import com.alnerix.mdealer.searchtransaction.TransactionView;
import com.alnerix.mdealer.searchtransaction.model.TotalTransactionModel;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;
import com.alnerix.mdealer.transfer.TransactionHistoryAdapter;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.AmountTextWatcher;
import com.alnerix.mdealer.utils.DateTimeUtils;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for its own buttons, as the amount chooser's callback and as the
 * TransactionView that the history presenter reports to. mType is fixed in initData and decides
 * which labels show, which transType is sent and which success dialog follows.
 */
public class TopUpOrPinCodeActivity extends DealerActivity implements View.OnClickListener, ChooseAmountRecyclerAdapter.ChooseAmountCallback, TransactionView {

    /**
     * Intent extra key read by initData and written by getInstance; an intent without it opens the
     * screen in top-up mode.
     */
    public static final String TYPE = "TYPE";
    public static final int TYPE_TOP_UP = 1;
    public static final int TYPE_PIN_CODE = 2;

    /**
     * These two are the transType values sent to the gateway in both the discount request and the
     * transaction request.
     */
    private static final String TOP_UP = "LOAD";
    private static final String PIN_CODE = "PINCODE";

    /**
     * Service names passed as the task's second argument; onPostExecute compares its saved wsName
     * against them to pick how to handle the reply.
     */
    private static final String WS_CONFIRM_TRANS_DIGITAL = "confirmTransDigital";
    private static final String WS_DISCOUNT_INFO = "checkDiscountTransDigital";
    private static final String WS_TRANS_DIGITAL = "makeTransDigital";

    private View viewInput, viewConfirm;
    private RecyclerView mRecyclerView;
    private Button btnNext;
    private Button btnSubmit;

    private ImageView btnBack;
    private EditText editPhone, editAmount;

    private TextView textTitle, labelPhone, textConfirmPhone, textConfirmAmount, textTransaction;
    private ProgressDialog progressDialog;

    private PinEmoney otpFragment;

    private ChooseAmountRecyclerAdapter mAdapter;
    private int mType;
    /**
     * The dealer's own number, loaded from preferences and sent as msisdn; the number typed in
     * editPhone is the target, not this one.
     */
    private String phoneNumber;
    private LinearLayout containerTransactionHistory;
    private RecyclerView recyclerView;
    private TransactionHistoryAdapter transactionAdapter;
    private TransactionPresenterImpl transactionPresenter;
    private ConstraintLayout container_discount, container_topup_pincode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);
        bindUi();
        setUpListener();
        initData();
    }

    private void bindUi() {
        btnBack = findViewById(R.id.btn_back);
        viewInput = findViewById(R.id.view_input);
        viewConfirm = findViewById(R.id.view_confirm);
        mRecyclerView = findViewById(R.id.recycler_choose_amount);
        editPhone = findViewById(R.id.edit_phone_number);
        editAmount = findViewById(R.id.edit_amount);
        btnNext = findViewById(R.id.btn_next);
        btnSubmit = findViewById(R.id.btn_submit);
        textTitle = findViewById(R.id.label_title);
        labelPhone = findViewById(R.id.label_phone);
        // These three are looked up inside viewConfirm, so they resolve to the confirm view's
        // children.
        textConfirmPhone = viewConfirm.findViewById(R.id.text_phone_confirm);
        textConfirmAmount = viewConfirm.findViewById(R.id.text_amount_confirm);
        textTransaction = viewConfirm.findViewById(R.id.text_transaction);

        // One shared spinner: each CallWSAsyncTask shows it when constructed and hides it on
        // completion, and the presenter callbacks use it too. Back can dismiss it, but a touch
        // outside cannot.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));

        containerTransactionHistory = findViewById(R.id.container_transaction_history);
        recyclerView = findViewById(R.id.list_transaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        transactionAdapter = new TransactionHistoryAdapter(new ArrayList<>());
        transactionAdapter.setTypeTransaction(1);
        recyclerView.setAdapter(transactionAdapter);
        container_topup_pincode = findViewById(R.id.container_topup_pincode);
        container_discount = findViewById(R.id.container_discount);
    }

    private void setUpListener() {
        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Every amount edit forwards the watcher's prefix to the chooser adapter. mAdapter is only
        // created in initData, which onCreate calls right after this and before any text can be
        // typed.
        editAmount.addTextChangedListener(
                new AmountTextWatcher(editAmount, true, new AmountTextWatcher.TextChange() {
                    @Override
                    public void onTextChange(String prefix) {
                        mAdapter.onAmountChange(prefix);
                    }
                })
        );

    }


    SharedPreferences sharedPreferences;
    private void initData() {
        // Reads the value under key "1" from the private preferences file "0"; when it is missing,
        // the literal N/A is sent as msisdn in every request.
        sharedPreferences = getSharedPreferences("0", MODE_PRIVATE);
        phoneNumber = sharedPreferences.getString("1", "N/A");
        mType = getIntent().getIntExtra(TYPE, TYPE_TOP_UP);
        // Pin-code mode hides the amount field, swaps the phone label, makes the keyboard show
        // Done on the phone field and hides the history. The amount then reaches editAmount only
        // through onChooseAmountClick.
        if (mType == TYPE_PIN_CODE) {
            editAmount.setVisibility(View.GONE);
            textTitle.setText(getResources().getString(R.string.text_pincode));
            labelPhone.setText(getResources().getString(R.string.title_phone_option));
            editPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);
            containerTransactionHistory.setVisibility(View.GONE);
        } else {
            // Only top-up mode builds the presenter, so transactionPresenter stays null in
            // pin-code mode and getListHistoryTransfer must not be called there.
            containerTransactionHistory.setVisibility(View.VISIBLE);
            transactionPresenter = new TransactionPresenterImpl(this);
            getListHistoryTransfer();
        }
        // The screen always starts on the input step, whatever the mode.
        viewInput.setVisibility(View.VISIBLE);
        viewConfirm.setVisibility(View.GONE);
        List<String> data = Arrays.asList(getResources().getStringArray(R.array.choose_amount));
        mAdapter = new ChooseAmountRecyclerAdapter(data, this, true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getDiscountInfo() {
        // The character class drops the letters U, S and D, dollar signs, commas, whitespace and
        // plus signs, so "$1,000" becomes "1000" and "5 USD" becomes "5".
        String amount = editAmount.getText().toString().replaceAll("[USD$,\\s+]", "");
        Map<String, Object> params = new HashMap<>();
        params.put("msisdn", phoneNumber);
        params.put("amount", amount);
        String TransType = mType == TYPE_PIN_CODE ? PIN_CODE : TOP_UP;
        params.put("transType", TransType);
        // The arguments are action type, service name and parameters; the reply arrives in
        // onPostExecute, whose WS_DISCOUNT_INFO branch opens the confirm view.
        new CallWSAsyncTask().execute(1, WS_DISCOUNT_INFO, params);
    }

    /**
     * Builds the intent that opens this screen in the given mode, TYPE_TOP_UP or TYPE_PIN_CODE.
     */
    public static Intent getInstance(Context context, int type) {
        Intent intent = new Intent(context, TopUpOrPinCodeActivity.class);
        intent.putExtra(TYPE, type);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // On the input step, back leaves the screen as usual; on the confirm step it only swaps
        // back to the input view and keeps the typed values.
        if (viewInput.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            viewConfirm.setVisibility(View.GONE);
            viewInput.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            // Next does not switch views itself; the confirm view appears only when the discount
            // reply comes back.
            case R.id.btn_next:
                showConfirmView();
                break;

            case R.id.btn_submit:
                String confirm = getString(R.string.confirm_top_up);

                // This local variable holds the typed target and shadows the phoneNumber field,
                // which holds the dealer's own number.
                String phoneNumber = editPhone.getText().toString();

                // Pin-code mode picks a message without the number when none was typed, while
                // top-up always formats the typed number into confirm_top_up.
                if (mType == TYPE_PIN_CODE) {
                    confirm = String.format(phoneNumber.isEmpty() ? getString(R.string.confirm_pin_code_no_phone) : getString(R.string.confirm_pin_code_have_phone), phoneNumber);
                } else {
                    confirm = String.format(confirm, phoneNumber);
                }
                showPopupConfirm(confirm);
                break;
        }
    }

    /**
     * A cancelable popup in which only yes starts the transaction; no and the close icon just
     * dismiss it and leave the confirm view as it is.
     */
    private void showPopupConfirm(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(message);
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request parameters are read from the input fields at the moment yes is
                // pressed.
                dialog.dismiss();
                Map<String, Object> params = createRequest();
                new CallWSAsyncTask().execute(1, WS_TRANS_DIGITAL, params);
            }
        });
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Assembles the transaction request. msisdn is the dealer number from the field, and
     * targetIsdn is the typed number, which may be empty in pin-code mode. The amount is stripped
     * with the same character class as in getDiscountInfo, and content is always empty.
     */
    private Map<String, Object> createRequest() {
        String phoneNumber = editPhone.getText().toString();
        String amount = editAmount.getText().toString().replaceAll("[USD$,\\s+]", "");
        Map<String, Object> params = new HashMap<>();
        params.put("msisdn", this.phoneNumber);
        params.put("targetIsdn", phoneNumber);
        params.put("amount", amount);
        params.put("content", "");
        String TransType = mType == TYPE_PIN_CODE ? PIN_CODE : TOP_UP;
        params.put("transType", TransType);
        return params;
    }

    /**
     * Shown when the transaction reply sets confirmOtp to 1. Once a PIN is entered, the dialog
     * closes and only msisdn and the PIN go to the confirming service, whose reply is handled in
     * the WS_CONFIRM_TRANS_DIGITAL branch.
     */
    private void showInputOtp() {
        otpFragment = new PinEmoney(this, new InputPinSuccessListener() {
            @Override
            public void OnInputSuccess(String pin) {
                otpFragment.dismiss();
                Map<String, Object> params = new HashMap<>();
                params.put("msisdn", phoneNumber);
                params.put("otp", pin);
                new CallWSAsyncTask().execute(1, WS_CONFIRM_TRANS_DIGITAL, params);
            }
        });
        otpFragment.show();
    }

    private void showConfirmView() {
        // Hides the keyboard before validating; any exception here is printed, and the screen
        // stays on the input step.
        try {
            new Utils().hideSoftKeyboard(this);
            if (validate()) {
                getDiscountInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Top-up needs a target number, while pin-code allows it to be empty; both need an amount. The
     * phone is checked first, so a top-up with both fields empty reports only the phone error.
     */
    private boolean validate() {
        String phone = editPhone.getText().toString();
        String amount = editAmount.getText().toString();
        if (mType == TYPE_TOP_UP && phone.isEmpty()) {
            showMessage(getString(R.string.invalid_phone_number));
            return false;
        } else if (amount.isEmpty()) {
            showMessage(getString(R.string.invalid_amount));
            return false;
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides a spinner left open by an unfinished request once the screen stops being visible.
        progressDialog.dismiss();
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onChooseAmountClick(String amount) {
        editAmount.setText(amount);
    }

    @Override
    public void onShowProgress() {
        progressDialog.show();
    }

    @Override
    public void onHideProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void onSuccess(List<TransactionModel> data, TotalTransactionModel totalTransactionModel) {
        transactionAdapter.intListTransaction(data);
    }

    @Override
    public void onError(String errorMessage) {
        progressDialog.dismiss();
    }

    /**
     * Runs one gateway call off the main thread. It expects an Integer action type, the service
     * name and a Map of request fields as its params. It must be created on the main thread,
     * because its constructor shows the progress dialog.
     */
    private class CallWSAsyncTask extends AsyncTask<Object, Byte, Integer> {

        private RequestGatewayWS req;
        /**
         * Set only when a parameter map is passed; otherwise it stays "", which equals none of the
         * service names, so a successful reply then shows nothing.
         */
        private String wsName = "";

        public CallWSAsyncTask() {
            progressDialog.show();
            req = new RequestGatewayWS(TopUpOrPinCodeActivity.this);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            int result = 0;
            int actionType = 1;
            // A first argument that is not an Integer keeps the multiplier at 1.
            if (params[0] instanceof Integer) {
                actionType = (Integer) params[0];
            }
            // Without a connection the task returns 0 before adding any parameters or sending, and
            // onPostExecute reports that as a connection error.
            if (!Utils.hasConnection(TopUpOrPinCodeActivity.this)) {
                return 0;
            }
            try {
                if (params.length > 2 && params[2] instanceof Map) {
                    wsName = (String) params[1];
                    Map<String, Object> sources = (Map<String, Object>) params[2];
                    // Each map entry becomes one request parameter on the gateway object.
                    for (Map.Entry<String, Object> entry : sources.entrySet()) {
                        req.addParam(entry.getKey(), entry.getValue());
                    }
                }
                String urlWS = "https://apigw.mobile-gateway.example/apigw?wsdl";
                // The result is actionType times the gateway's reply, so with actionType 1 a
                // positive reply goes to the success branch and a negative one to the web-service
                // error dialog. An exception sets result to -1, which onPostExecute reports as a
                // web-service error.
                result = actionType * req.sendRequestWSLog(TopUpOrPinCodeActivity.this, urlWS, wsName, TopUpOrPinCodeActivity.class.getSimpleName()
                        , Login.token, "doInBackground",
                        "");
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }

            return result;
        }


        @Override
        protected void onPostExecute(Integer result) {
            String phone = "";
            super.onPostExecute(result);

            // The spinner is hidden before the reply is examined, so every outcome below,
            // including a thrown exception, leaves it closed.
            progressDialog.dismiss();

            try {
                // Three outcomes: above 0 means a reply was received, 0 means no connection, below
                // 0 means the gateway call failed or threw.
                if (result > 0) {
                    // errorGW and errorWs come from getErrorCodeGW and getErrorCode. An errorWs of
                    // "2" is handled first, whatever service was called, by showing the
                    // session-expired alert.
                    String errorGW = req.getErrorCodeGW();
                    String errorWs = req.getErrorCode();
                    if ("2".equals(errorWs)) {
                        progressDialog.dismiss();
                        AlertDialog.showSessionExpired(TopUpOrPinCodeActivity.this);
                    } else if (wsName.equals(WS_DISCOUNT_INFO)) {
                        // The confirm view opens for any discount reply; only the discount block
                        // depends on errorWs being 0.
                        viewConfirm.setVisibility(View.VISIBLE);
                        viewInput.setVisibility(View.GONE);
                        String phone_number = editPhone.getText().toString();
                        // Only the dollar sign is removed here, so "$1,000" shows as "1,000" in
                        // the formatted price.
                        String price = editAmount.getText().toString().replaceAll("[$]", "");
                        String toTal_promotion = RequestGatewayWS.parseXMLToVal(req.getOriginal(), "discount");

                        // The discount layout is used only when errorWs is 0 and the reply carries
                        // a non-empty discount element; otherwise the plain confirm layout is
                        // filled.
                        if (errorWs != null && errorWs.equals("0") && !TextUtils.isEmpty(toTal_promotion)) {
                            container_discount.setVisibility(View.VISIBLE);
                            container_topup_pincode.setVisibility(View.GONE);

                            TextView tv_total_promotion = findViewById(R.id.text_discount);
                            TextView tv_phone_number = findViewById(R.id.text_amount_discount);
                            TextView tv_price = findViewById(R.id.text_phone_confirm_discount);

                            // Fills the discount layout: text_amount_discount gets the formatted
                            // price, text_phone_confirm_discount gets the typed number and
                            // text_discount gets the discount value as received.
                            tv_phone_number.setText(String.format(getString(R.string.price_2f_usd), price));
                            tv_price.setText(phone_number);
                            tv_total_promotion.setText(toTal_promotion);

                        } else {
                            container_discount.setVisibility(View.GONE);
                            container_topup_pincode.setVisibility(View.VISIBLE);

                            // In top-up mode the number is always shown; in pin-code mode phone
                            // keeps its empty default unless a number was typed.
                            if (mType != TYPE_PIN_CODE || !phone_number.isEmpty()) {
                                phone = phone_number;
                            }
                            textConfirmAmount.setText(String.format(getString(R.string.price_2f_usd), price));
                            textConfirmPhone.setText(phone);
                            // The transaction line shows the device's current time when the
                            // confirm view opens, not a time taken from the reply.
                            String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
                            textTransaction.setText(date);
                        }
                    } else {
                        String errorDes = req.getErrorDecription();
                        // Both codes must be 0 for success; anything else, including a null code,
                        // shows the failure dialog with the description from the reply.
                        if (errorGW != null && errorGW.equals("0") && errorWs != null && errorWs.equals("0")) {
                            if (wsName.equals(WS_TRANS_DIGITAL)) {
                                // Only a confirmOtp value of 1 asks for the second OTP step, and
                                // then no result dialog is shown until the confirming call
                                // returns.
                                String confirmOtp = RequestGatewayWS.parseXMLToVal(req.getResultXML(), "confirmOtp");
                                if (confirmOtp != null && confirmOtp.equals("1")) {
                                    showInputOtp();
                                } else {
                                    // Without an OTP step the result follows at once: top-up shows
                                    // the amount and number, and pin-code shows the pin code
                                    // dialog with the code from the reply.
                                    if (mType == TYPE_TOP_UP) {
                                        String amount = editAmount.getText().toString();
                                        String phone2 = editPhone.getText().toString();
                                        String message = String.format(getString(R.string.success_top_up), amount, phone2);
                                        showTransactionDialog(true, message);
                                    } else {
                                        String amount = editAmount.getText().toString();
                                        String phone2 = editPhone.getText().toString();
                                        String message = phone2.isEmpty() ? String.format(getString(R.string.success_pin_code_no_phone), amount)
                                                : String.format(getString(R.string.success_pin_code_have_phone), amount, phone2);
                                        String pinCode = RequestGatewayWS.parseXMLToVal(req.getResultXML(), "pincode");
                                        showPinCodeDialog(message, pinCode);
                                    }
                                }
                            } else if (wsName.equals(WS_CONFIRM_TRANS_DIGITAL)) {
                                // The confirming call ends the same way as a transaction that
                                // needed no OTP step.
                                if (mType == TYPE_TOP_UP) {
                                    String amount = editAmount.getText().toString();
                                    String phone2 = editPhone.getText().toString();
                                    String message = String.format(getString(R.string.success_top_up), amount, phone2);
                                    showTransactionDialog(true, message);
                                } else {
                                    String amount = editAmount.getText().toString();
                                    String phone2 = editPhone.getText().toString();
                                    String message = phone2.isEmpty() ? String.format(getString(R.string.success_pin_code_no_phone), amount)
                                            : String.format(getString(R.string.success_pin_code_have_phone), amount, phone2);
                                    String pinCode = RequestGatewayWS.parseXMLToVal(req.getResultXML(), "pincode");
                                    showPinCodeDialog(message, pinCode);
                                }
                            }
                        } else {
                            showTransactionDialog(false, errorDes);
                        }
                    }
                } else if (result == 0) {
                    AlertDialog.infoDialog(TopUpOrPinCodeActivity.this, getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.infoDialog(TopUpOrPinCodeActivity.this, getString(R.string.error_call_webservice));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-cancelable result dialog. On success its continue button dismisses the dialog and
     * calls resetView; on failure its try-again button only dismisses, keeping the confirm view
     * and inputs so the user can submit again.
     */
    private void showTransactionDialog(final boolean isSuccess, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(isSuccess ? R.layout.dialog_transaction_success : R.layout.dialog_transaction_failed);
        dialog.findViewById(isSuccess ? R.id.btn_continue : R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isSuccess) {
                    resetView();
                }
            }
        });
        TextView textView = dialog.findViewById(R.id.text_mess);
        textView.setText(message);

        // Stretches the dialog window to full width and replaces its default background with a
        // transparent one.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Success dialog for pin codes. Continue resets the form, and the share icon sends the pin
     * code as plain text through the system chooser while the dialog stays open.
     */
    private void showPinCodeDialog(String message, final String pinCode) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_pincode_success);
        dialog.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                resetView();
            }
        });
        TextView textView = dialog.findViewById(R.id.text_mess);
        textView.setText(message);
        dialog.findViewById(R.id.image_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, pinCode);
                sharingIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sharingIntent, null);
                startActivity(shareIntent);
            }
        });

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Returns to an empty input step: a select_index of -1 clears the chooser highlight,
     * notifyDataSetChanged redraws the list, and both fields are emptied.
     */
    void resetView() {
        viewConfirm.setVisibility(View.GONE);
        viewInput.setVisibility(View.VISIBLE);
        mAdapter.select_index = -1;
        mAdapter.notifyDataSetChanged();
        editAmount.setText("");
        editPhone.setText("");
    }

    /**
     * Asks the presenter for at most five entries of the given type dated within the 30 days
     * ending today; the results arrive in onSuccess.
     */
    private void getListHistoryTransfer() {
        HashMap<String, String> params = new HashMap<>();
        params.put("key_type_search", "1");
        params.put("type", "5");
        params.put("pageSize", "5");
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            // toDate is formatted before c.add moves the calendar back, so both ends come from the
            // same calendar. If formatting throws, the request is still sent, without either date.
            String toDate = DateTimeUtils.convertDateToString(c.getTime(), "dd/MM/yyyy");
            c.add(Calendar.DATE, -30);
            String fromDate = DateTimeUtils.convertDateToString(c.getTime(), "dd/MM/yyyy");
            params.put("toDate", toDate);
            params.put("fromDate", fromDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        transactionPresenter.getListTransaction(params);
    }
}
