/*
 * Hosts two tabs, in-stock numbers and registered numbers, and runs the actions for a number
 * picked in the in-stock list. The fragment calls setCurrentNumber and openButtonView. Sell sends
 * that number as JSON to MyNumberSellActivity, and Register starts a two-step gateway flow.
 * Request 1 (checkFeeBuyNice) returns a Fee and fills subscriberConnect. A positive fee shows a
 * confirmation dialog whose Continue sends request 2 (payFeeRegisterNumberNice), while a zero fee
 * skips that step. After either path SubscriberActivity opens for a result, and returning from it
 * switches to the registered tab.
 */
package com.alnerix.mdealer.myNumber;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.alnerix.mdealer.BO.BuyNumber;
import com.alnerix.mdealer.BO.SubscriberConnect;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.subscriber.SubscriberActivity;
import com.alnerix.mdealer.subscriber.TabAdapter;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.util.Locale;

public class MyNumberActivity extends AppCompatActivity {
    private static final String CLASS_NAME = MyNumberActivity.class.getSimpleName();
    /**
     * Request code for SubscriberActivity; onActivityResult checks only this code, not the result
     * code.
     */
    public static int REGISTER_SUCCESS_CODE = 100;

    private FrameLayout buttonView;
    private CardView btnSell;
    private CardView btnRegister;
    private ImageView btnClose;
    private ImageView btnBack;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabAdapter adapter;
    /**
     * Set by InstockFragment on a row click and read by Sell, Register and the confirmation
     * dialog. It is null until a row is tapped, and the panel only opens after one is.
     */
    private BuyNumber currentNumber;
    /**
     * A single reused toast, so repeated messages replace each other instead of queueing.
     */
    private Toast toast;
    private String mDealerIsdn;
    /**
     * Filled from the request 1 response and reused when request 2 succeeds, so request 2 depends
     * on an earlier successful request 1.
     */
    SubscriberConnect subscriberConnect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_number);
        // Dealer number from the first stored profile, sent with both registration requests.
        mDealerIsdn = new Profile(this).getAllProfileLst().get(0).getIsdn();
        initView();
    }

    private void initView() {
        btnClose = findViewById(R.id.btn_close);
        buttonView = findViewById(R.id.fl_button);
        btnSell = findViewById(R.id.btn_sell);
        btnRegister = findViewById(R.id.btn_register);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        btnBack = findViewById(R.id.btn_back);

        adapter = new TabAdapter(getSupportFragmentManager(), getApplicationContext());
        // Tab order matters: index 0 is the in-stock list and index 1 is the registered list that
        // onActivityResult selects.
        adapter.addFragment(InstockFragment.newInstance("inStock"), getString(R.string.my_number_instock));
        adapter.addFragment(MyNumberRegisterFragment.newInstance("Register"), getString(R.string.transaction_report_registered));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Custom tab views are set after setupWithViewPager, which creates the tabs from the
        // adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            tabItem.setCustomView(null);
            tabItem.setCustomView(adapter.getTabView(i));
        }
        // The page listener only fires on later changes, so the first tab is highlighted here.
        highLightCurrentTab(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highLightCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonView.setVisibility(View.GONE);
            }
        });
        btnSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonView.setVisibility(View.GONE);
                // The panel is hidden before leaving. The number travels as Gson JSON under
                // NUMBER_DETAIL.
                String bundle = new Gson().toJson(currentNumber, BuyNumber.class);
                Intent intent = new Intent(MyNumberActivity.this, MyNumberSellActivity.class);
                intent.putExtra("NUMBER_DETAIL", bundle);
                startActivity(intent);
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonView.setVisibility(View.GONE);
                // The arguments are request type, number, dealer and device language; type 1 is
                // the Fee lookup.
                new CallWSAsynTask().execute("1", currentNumber.getIsdn(), mDealerIsdn, Locale.getDefault().getLanguage());
            }
        });
    }

    void setCurrentNumber(BuyNumber number) {
        currentNumber = number;
    }

    /**
     * Every tab is reset to its normal view, then the chosen one gets the selected view.
     * setCustomView(null) first drops the old view before a new one is set.
     */
    private void highLightCurrentTab(int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            tabItem.setCustomView(null);
            tabItem.setCustomView(adapter.getTabView(i));
        }
        TabLayout.Tab tabItemSelected = tabLayout.getTabAt(position);
        tabItemSelected.setCustomView(null);
        tabItemSelected.setCustomView(adapter.getSelectedTabView(position));
    }

    void openButtonView() {
        buttonView.setVisibility(View.VISIBLE);
    }

    public void showDialog(String content){

        // Asks the user to confirm a positive Fee; content is the gateway description from request
        // 1.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_connect_subcriber);

        dialog.show();

        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        Button btnContinue = dialog.findViewById(R.id.btn_continue);
        ImageView ivStatus = dialog.findViewById(R.id.iv_status);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);


        tvContent.setText(content);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Continue sends request 2 for the same current number, with the same dealer and
                // language.
                new CallWSAsynTask().execute("2", currentNumber.getIsdn(), mDealerIsdn, Locale.getDefault().getLanguage());
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The dialog takes full width and content height; the transparent inset leaves a 50 px
        // margin around the layout.
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(new InsetDrawable(dialogColor, 50));
    }

    /**
     * Reuses one Toast. InstockFragment shows empty results here and hides them with cancelToast
     * before each load.
     */
    public void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        }
        toast.setText(message);
        toast.show();
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a SubscriberActivity started with this code switches to the registered
        // tab, whatever its result code.
        if (requestCode == REGISTER_SUCCESS_CODE) {
            viewPager.setCurrentItem(1);
        }
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayWS req;
        private ProgressDialog progress;

        /**
         * Runs on the UI thread when the task is built, so the dialog is already showing before
         * execute is called.
         */
        public CallWSAsynTask() {
            req = new RequestGatewayWS(MyNumberActivity.this);
            progress = new ProgressDialog(MyNumberActivity.this);
            progress.setCanceledOnTouchOutside(false);
            // Back dismisses only the dialog. The request keeps running and onPostExecute still
            // fires, showing the answer if the screen is still open.
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        protected Integer doInBackground(String... strings) {
            int result = 0;
            if (Utils.hasConnection(MyNumberActivity.this)) {
                // Index 1 or 2 selects the gateway method; both send the same four parameters.
                int index = Integer.parseInt(strings[0]);

                try {
                    String methodName = "";
                    String nameClass = CLASS_NAME;
                    String data = "";
                    switch (index){
                        case 1:
                            methodName = "checkFeeBuyNice";
                            req.addParam("isdn",strings[1]);
                            req.addParam("dealerIsdn", strings[2]);
                            req.addParam("token",Login.token);
                            req.addParam("lang", strings[3]);
                            data = "token: " + Login.token + "," +
                                    "isdn: " + strings[1] + "," +
                                    "dealerIsdn: " + strings[2] + "," +
                                    "lang: " + strings[3];
                            break;

                        case 2:
                            methodName = "payFeeRegisterNumberNice";
                            req.addParam("isdn",strings[1]);
                            req.addParam("dealerIsdn", strings[2]);
                            req.addParam("token",Login.token);
                            req.addParam("lang", strings[3]);
                            data = "token: " + Login.token + "," +
                                    "isdn: " + strings[1] + "," +
                                    "dealerIsdn: " + strings[2] + "," +
                                    "lang: " + strings[3];
                            break;
                    }
                    // the request type is folded into the result so onPostExecute can tell the calls apart
                    result = req.sendRequestWSLog(MyNumberActivity.this, "https://apigw.example/apigw?wsdl", methodName,
                            nameClass, Login.token, "doInBackground",data) * index;

                } catch (Exception ex) {
                    // An exception gives -1, shown as the web-service error. No connection leaves
                    // 0, shown as the internet error.
                    result = -1;
                    Log.e("Error: ", ex.toString());
                    new SaveBugLog().logBugByException(MyNumberActivity.this, CLASS_NAME, "doInBackground",
                            ex.toString());
                }
            }
            return result;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A screen closed or recreated meanwhile has lost its windows, so nothing is shown.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            //auto dismiss progress dialog
            progress.dismiss();
            try {
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String description = req.getErrorDecription();

                    // Looked up here with the whole code; the error branch below looks it up again
                    // with the part before ':'.
                    String message = new GetServiceString().getMessage(getApplicationContext(), messageCode);

                    // The result is acted on only when both the gateway code and the service code
                    // are "0".
                    if ((errorCodeGW != null && errorCodeGW.equals("0")) && (errorCode != null && errorCode.equals("0"))) {

                        // This works because the index was multiplied in: a gateway result of 1
                        // becomes 1 for request 1 and 2 for request 2.
                        switch (result) {
                            case 1:
                                String fee = req.getValue("Fee");

                                // A missing or non-numeric Fee throws here. The catch below only
                                // logs it, so the user sees no dialog.
                                double number = Double.parseDouble(fee);
                                subscriberConnect = new SubscriberConnect(currentNumber.getIsdn(), req.getValue("Fee"), req.getValue("productName"),
                                        req.getValue("productCode"), req.getValue("reasonName"), req.getValue("reasonCode"));
                                // A Fee above zero needs confirmation first; zero or less goes
                                // straight to SubscriberActivity.
                                if(number>0){
                                    showDialog(description);
                                }else {
                                    String bundle = new Gson().toJson(subscriberConnect, SubscriberConnect.class);
                                    Intent intent = new Intent(MyNumberActivity.this, SubscriberActivity.class);
                                    intent.putExtra("NUMBER_DETAIL", bundle);
                                    startActivityForResult(intent, REGISTER_SUCCESS_CODE);
                                }
                                break;

                            case 2:
                                // Uses the subscriberConnect built from request 1; nothing from
                                // the request 2 response is read.
                                String bundle = new Gson().toJson(subscriberConnect, SubscriberConnect.class);
                                Intent intent = new Intent(MyNumberActivity.this, SubscriberActivity.class);
                                intent.putExtra("NUMBER_DETAIL", bundle);
                                startActivityForResult(intent, REGISTER_SUCCESS_CODE);
                                break;
                        }
                    } else {
                        // Only the part before the first ':' is looked up. A null messageCode
                        // shows the server description, or the web-service error without one.
                        if (messageCode == null) {
                            AlertDialog.warningDialog(MyNumberActivity.this, description != null && !description.isEmpty() ? description : getString(R.string.error_call_webservice));
                            return;
                        }
                        String[] parts = messageCode.split(":");
                        message = new GetServiceString().getMessage(MyNumberActivity.this, parts[0]);
                        if ((message != null && !message.isEmpty())) {
                            // Error code "3" shows the looked-up message alone.
                            if ("3".equals(errorCode)) {
                                AlertDialog.warningDialog(MyNumberActivity.this, message);
                            } else {
                                if (description != null && !description.equals("")) {
                                    // A description such as "Limit:25" has two parts, so the
                                    // warning becomes the message, " 25 " and the subscribers
                                    // text. Any other shape shows the message alone.
                                    String[] des = description.split(":");
                                    if(des.length==2){
                                        message = message + " " + des[1] + " " + getString(R.string.subscribers);
                                        AlertDialog.warningDialog(MyNumberActivity.this, message);
                                    }else
                                        AlertDialog.warningDialog(MyNumberActivity.this, message);
                                }else {
                                    AlertDialog.warningDialog(MyNumberActivity.this, message);
                                }
                            }
                        } else {
                            // When no message is found, only the two PUK codes get a dialog; any
                            // other code ends without one.
                            if(messageCode.equals("error.puk")){
                                AlertDialog ad = new AlertDialog();
                                ad.infoDialog(MyNumberActivity.this,getString(R.string.wrong_puk));
                            }
                            if(messageCode.equals("error.empty.puk")){
                                AlertDialog ad = new AlertDialog();
                                ad.infoDialog(MyNumberActivity.this,getString(R.string.empty_puk));
                            }

                        }
                    }
                } else if (result == 0) {
                    // 0 means there was no connection or the gateway result was zero.
                    AlertDialog ad = new AlertDialog();
                    ad.infoDialog(MyNumberActivity.this,
                            getString(R.string.error_connect_internet));
                }else {
                    // A negative result comes from the exception path above or from a negative
                    // gateway result.
                    AlertDialog ad = new AlertDialog();
                    ad.infoDialog(MyNumberActivity.this,
                            getString(R.string.error_call_webservice));
                }
            } catch (Exception ex) {
                // Logged under the name RegisterSubStepOne. The progress dialog is already
                // dismissed, so the user sees no dialog for these failures.
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(MyNumberActivity.this, "RegisterSubStepOne", "onPostExecute",
                        ex.toString());
            }
        }
    }
}
