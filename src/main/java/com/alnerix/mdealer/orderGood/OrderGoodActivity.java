/*
 * Lets a dealer pick a goods type and order a quantity with a note through the gateway. onCreate
 * reads the agent phone number from shared preferences and starts CallWSAsynTask with function 1
 * (getOrderType). That reply fills listSpinner and the names in listStr, which the spinner shows,
 * and choosing an item copies its value into value. The submit button checks the inputs in
 * validate and then starts the task with function 2 (orderGoods). Both calls share one task class:
 * the function number multiplies the gateway result, and onPostExecute switches on that product to
 * tell the replies apart before showing success, translated errors or connection failures.
 */
package com.alnerix.mdealer.orderGood;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.orderGood.adapter.OrderGoodSpinnerAdapter;
import com.alnerix.mdealer.orderGood.model.OrderGoodSpinnerItems;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * This is Order Goods Activity
 */

public class OrderGoodActivity extends Activity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {


    private LinearLayout btnBack;
    private Button btnSubmit;
    private MaterialSpinner spinnerOrderGood;
    private EditText edQuantity, edNote;
    private OrderGoodSpinnerAdapter mAdapterSpinner;
    /**
     * Order types from the getOrderType reply, in the same order as their names in listStr; the
     * selection listener relies on the two lists lining up by index.
     */
    List<OrderGoodSpinnerItems> listSpinner;
    List<String> listStr;
    private SharedPreferences sharedPreferences;
    /**
     * value holds the goods type value of the chosen spinner item and is sent as goodsType; it
     * stays empty until order types arrive.
     */
    String agentPhoneNumber, value = "";
    /**
     * quanlity is the trimmed text sent to the server; intQuanlity is its parsed form, used only
     * for the zero check in validate.
     */
    String quanlity;
    int intQuanlity;
    private String note = "";
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Set while the no-connection dialog from internet_Detection is open, so that a second one is
     * not stacked on it; the OK buttons reset it.
     */
    boolean isOnDailog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_good);
        super.onCreate(savedInstanceState);
        initView();
        // initView runs first, so the spinner and the lists exist before the task's reply can fill
        // them.
        sharedPreferences = getSharedPreferences("0", Context.MODE_PRIVATE);
        agentPhoneNumber = sharedPreferences.getString("1","N/A");

        // getString falls back to N/A when the key is missing, and that text is not empty, so the
        // order-type request is still sent with it as dealerIsdn. Only an empty stored string
        // skips the request.
        if (!agentPhoneNumber.isEmpty()) {
            new CallWSAsynTask().execute("1", agentPhoneNumber);
        }
    }

    private void initView() {
        spinnerOrderGood = (MaterialSpinner) findViewById(R.id.spinnerOrderGood);
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        edQuantity = (EditText) findViewById(R.id.edQuantity);
        edNote = (EditText) findViewById(R.id.edNote);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        listSpinner = new ArrayList<>();
        listStr = new ArrayList<>();

        spinnerOrderGood.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Matches the picked name against the loaded items, and with duplicate names the
                // last match wins. The loop bound is the size of listStr, which equals the size of
                // listSpinner after the single order-type load.
                for (int i = 0; i < listStr.size(); i++) {
                    if (item.equals(listSpinner.get(i).getName())) {
                        value = listSpinner.get(i).getValue();
                    }
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSubmit:
                quanlity = edQuantity.getText().toString().trim();
                if (!quanlity.isEmpty()) {
                    // Text that is not a whole number in int range is rejected here, before
                    // validate runs. Empty input leaves intQuanlity at its previous value,
                    // but validate rejects empty input first.
                    try {
                        intQuanlity = Integer.parseInt(edQuantity.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, getResources().getString(R.string.QUANTITY_OVER), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                note = edNote.getText().toString().trim();
                if (validate()) {
                    // The trimmed text is sent rather than intQuanlity, so input 007 is sent as
                    // 007 although it parsed to 7. The arguments are the function number, dealer
                    // isdn, goods type value, quantity text and note, in the order doInBackground
                    // reads them.
                    new CallWSAsynTask().execute("2", agentPhoneNumber, value,quanlity, note);
                }
                break;
        }
    }

    private boolean validate() {
        // Checks run in this order and stop at the first failure, each with its own message: empty
        // quantity, quantity 0, empty note, no goods type, then no connection.
        if (quanlity.equals("") || quanlity.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.input_quantity), Toast.LENGTH_SHORT).show();
            return false;
        } else if (intQuanlity == 0) {
            Toast.makeText(this, getResources().getString(R.string.QUANTITY_OVER), Toast.LENGTH_SHORT).show();
            return false;
        } else if (note.equals("") || note.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.input_validate_note), Toast.LENGTH_SHORT).show();
            return false;
        }else if (value.equals("") || value.isEmpty()){
            Toast.makeText(this, getResources().getString(R.string.null_values), Toast.LENGTH_SHORT).show();
            return false;
        }else if(!Utils.hasConnection(this)){
            new LovelyStandardDialog(this, R.style.TintTheme)
                    .setTopColorRes(R.color.main_darker_color)
                    .setIcon(R.drawable.ic_action_about)
                    .setCancelable(false)
                    .setTitle(R.string.notification)
                    .setMessage(R.string.internet_connection_failed)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isOnDailog = false;
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Not used by the spinner, which reports selections through its own listener set in initView.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns true only when cd reports a connection. Otherwise it shows the notice unless one is
     * already open, and returns false; it also returns false when the check throws.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            // check for Internet status
            if (isInternetPresent) {
                // Internet Connection is Present
                return  true;
            } else {
                if (!isOnDailog) {
                    // Internet connection is not present
                    // Ask user to connect to Internet
                    new LovelyStandardDialog(this, R.style.TintTheme)
                            .setTopColorRes(R.color.main_darker_color)
                            .setIcon(R.drawable.ic_action_about)
                            .setCancelable(false)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.internet_connection_failed)
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isOnDailog = false;
                                }
                            })
                            .show();
                    // Set after show, so later calls skip the dialog until OK clears the flag.
                    isOnDailog = true;
                }

            }
        }catch (Exception e){
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(this, "Login", "internet_Detection", e.toString());
        }
        return false;
    }

    /**
     * One class serves both calls. Each instance shows, from its constructor, a progress dialog
     * the user cannot dismiss, and onPostExecute hides it.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req = new RequestGatewayWS(OrderGoodActivity.this);
        private ProgressDialog progress = new ProgressDialog(OrderGoodActivity.this);

        public CallWSAsynTask(){
            super();
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (!Utils.hasConnection(OrderGoodActivity.this)) {
                return 0;
            }else{
                int functionNumber = Integer.parseInt(params[0]);
                try{
                    switch (functionNumber){
                        case 1:
                            // Function 1 asks the gateway for the order types of this dealer.
                            req.addParam("dealerIsdn", params[1]);

                            String mLog1 = "dealerIsdn: " + params[1];

                            // Multiplying by the function number keeps the sign of the gateway
                            // result and, when that result is 1, lets the switch in onPostExecute
                            // tell this reply (1) from the order reply (2).
                            return Integer.parseInt(params[0])
                                    * req.sendRequestWSLog(
                                    OrderGoodActivity.this, "https://apigw.example/apigw?wsdl",
                                    "getOrderType", "OrderGoodActivity", Login.token,
                                    "doInBackground", mLog1);
                        case 2:
                            // Function 2 places the order with the goods type value, the quantity
                            // text and the note that onClick passed.
                            req.addParam("dealerIsdn", params[1]);
                            req.addParam("goodsType", params[2]);
                            req.addParam("quanlity", params[3]);
                            req.addParam("note", params[4]);

                            String mLog2 = "dealerIsdn: " + params[1]+
                            " goodsType: " + params[2] +
                            " quanlity: " + params[3] +
                            " note: " + params[4];

                            return Integer.parseInt(params[0])
                                    * req.sendRequestWSLog(
                                    OrderGoodActivity.this, "https://apigw.example/apigw?wsdl",
                                    "orderGoods", "OrderGoodActivity", Login.token,
                                    "doInBackground", mLog2);
                        default:
                            // unknown function: reported as a web service error
                            return functionNumber * -1;
                    }
                }catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    // Falls through to return 0 below, which onPostExecute shows as a connection
                    // failure.
                    new SaveBugLog().logBugByException(OrderGoodActivity.this, "Login", "doInBackground", e.toString());
                }
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Dismissed first, so every outcome, including the catch below, leaves the screen
            // usable.
            progress.dismiss();
            try {
                String errorCodeGW;
                String errorCode;
                String messageCode;
                String errorDecription;
                // A positive result means the gateway replied; the codes and description are read
                // from req, which holds the reply of this task's single call.
                if (result > 0) {
                    errorCodeGW = req.getErrorCodeGW();
                    errorCode = req.getErrorCode();
                    messageCode = req.getMessageCode();
                    errorDecription = req.getErrorDecription();

                    // actualMsg is the text looked up for messageCode; below, it decides between a
                    // warning with that text and a fixed message for the code.
                    String actualMsg = new GetServiceString().getMessage(getApplicationContext(), messageCode);
                    new GetServiceString().getMessage(getApplicationContext(),errorDecription);

                    // Success needs both the gateway code and the operation code to be 0.
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null &&  errorCode.equals("0")) {
                        switch (result){
                            case 1:
                                // Replaces listSpinner with the parsed lstType entries, while
                                // listStr is appended to, not cleared.
                                listSpinner = req.parseXMLToListObject("lstType", OrderGoodSpinnerItems.class);
                                if (!listSpinner.isEmpty()){
                                    // The first item's value is taken as the default, so an order
                                    // can be sent without touching the spinner.
                                    value = listSpinner.get(0).getValue();
                                    for (int i = 0;i<listSpinner.size();i++){
                                        listStr.add(listSpinner.get(i).getName());
                                    }
                                    spinnerOrderGood.setItems(listStr);
                                }
                                break;
                            case 2:
                                // Only the quantity and note are cleared after OK, so the chosen
                                // goods type stays for the next order.
                                AlertDialog.infoDialog(OrderGoodActivity.this, getResources().getString(R.string.error_order_goods_success), new AlertDialog.DialogListener() {
                                    @Override
                                    public void onButtonClicked() {
                                        edQuantity.setText("");
                                        edNote.setText("");
                                    }
                                });
                                break;
                        }
                    } else {
                        // On this path errorCode may be null, for example when only the gateway
                        // code is non-zero. The comparison below tolerates that, so the
                        // translated message is still shown.
                        if (actualMsg != null && !actualMsg.isEmpty()){
                            if ("3".equals(errorCode)){
                                AlertDialog.warningDialog(OrderGoodActivity.this, actualMsg);
                            }else{
                                AlertDialog.warningDialog(OrderGoodActivity.this, actualMsg);
                            }
                        }else {
                            // Reached only when no text was found for messageCode. The keys are
                            // distinct, so at most one dialog opens and an unlisted key shows
                            // nothing. A null messageCode throws here and ends in the catch below
                            // without a dialog.
                            if (messageCode.equals("error.not.exists.code")) {
                                AlertDialog.infoDialog(OrderGoodActivity.this, getString(R.string.error_not_exists_code));
                            }
                            if (messageCode.equals("error.invalid.code")) {
                                AlertDialog.infoDialog(OrderGoodActivity.this, getString(R.string.error_invalid_code));
                            }
                            if (messageCode.equals("error.expire.code")) {
                                AlertDialog.infoDialog(OrderGoodActivity.this, getString(R.string.error_expire_code));
                            }
                            if (messageCode.equals("error.not.order.goods.already")) {
                                AlertDialog.infoDialog(OrderGoodActivity.this, getString(R.string.error_not_order_goods_already));
                            }
                            if (messageCode.equals("error.dealer.not.allow.order")) {
                                AlertDialog.infoDialog(OrderGoodActivity.this, getString(R.string.error_dealer_not_allow_order));
                            }
                            if (messageCode.equals("error.order.goods.success")) {
                                AlertDialog.infoDialog(OrderGoodActivity.this, getString(R.string.error_order_goods_success));
                            }
                            if (messageCode.equals("error.get.order.type.success")){
                                AlertDialog.infoDialog(OrderGoodActivity.this, getString(R.string.error_get_order_type_success));
                            }
                            if (messageCode.equals("error.not.found.staff_area")) {
                                AlertDialog.infoDialog(OrderGoodActivity.this, getString(R.string.error_not_found_staff_area));
                            }
                            if (messageCode.equals("error.not.permission")) {
                                AlertDialog.infoDialog(OrderGoodActivity.this, getString(R.string.error_not_permission));
                            }
                        }
                    }
                } else {
                    if (result == 0) {
                        // 0 covers both no connection and an exception in doInBackground, and both
                        // are shown as a connection failure.
                        new LovelyStandardDialog(OrderGoodActivity.this, R.style.TintTheme)
                                .setTopColorRes(R.color.main_darker_color)
                                .setIcon(R.drawable.ic_action_about)
                                .setCancelable(false)
                                .setTitle(R.string.notification)
                                .setMessage(R.string.internet_connection_failed)
                                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isOnDailog = false;
                                    }
                                })
                                .show();
                    } else {
                        // A negative result, including the unknown-function case, gets the generic
                        // web service error.
                        AlertDialog.infoDialog(OrderGoodActivity.this, getString(R.string.error_call_webservice));
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(OrderGoodActivity.this, "Login", "onPostExecute", e.toString());
            }
        }
    }

}
