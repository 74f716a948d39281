/*
 * Lets the user change their password by typing the old, new and confirm values, which are checked
 * locally before a background task sends a changePassword request to the gateway web service. The
 * account identifier that is shown on screen and sent with the request is the string saved under
 * key "1" in the private preferences file "0". The running activity is kept in the static act
 * field so the background task can build its gateway client and progress dialog from it. When a
 * reply has result 1 and zero error codes, the new password is written to the local profile and,
 * if it holds any accounts, to the account store, and a dialog then leads to MainActivity.
 */
package com.alnerix.mdealer.changePassword;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.AccountDB;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.viettel.security.PassTranformer;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

/**
 * Handles both buttons in its own onClick; the reset path runs internet_Detection, doChange,
 * changePassword and then CallWSAsynTask.
 */
public class ChangePassword extends Activity implements OnClickListener {
    // Internet Connection detector
    ConnectionDetector cd;
    /**
     * Set in onCreate and read by the field initializers of CallWSAsynTask; null once the instance
     * holding it is destroyed.
     */
    public static Activity act;
    // Flag for Internet connection status
    Boolean isInternetPresent = false;
    /**
     * True while the no-connection dialog is up, so repeated taps on reset do not stack several
     * copies; the dialog's OK button clears it.
     */
    boolean isOnDailog = false;
    //UI
    private Button btn_reset;
    private EditText editText_old_passWord;
    private EditText editText_new_passWord;
    private EditText editText_confirm_new_passWord;
    private TextView textView_old_password_notify;
    private TextView textView_new_password_notify;
    private TextView textView_confirm_new_password_notify;
    private Button btn_cancel;
    private CheckBox checkBox_show_password;
    private TextView textView_user;
    //Info
    public static String oldPassword;
    /**
     * Like oldPassword above, set from the trimmed fields on every doChange call and shared by all
     * instances as a static field.
     */
    public static String newPassword;
    public static String confirmNewPassword;
    public static String token;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_password);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        cd = new ConnectionDetector(this.getApplicationContext());
        ChangePassword.act = this;
        editText_old_passWord = (EditText) findViewById(R.id.editText_old_passWord);
        textView_old_password_notify = (TextView) findViewById(R.id.textView_old_password_notify);
        editText_new_passWord = (EditText) findViewById(R.id.editText_new_passWord);
        textView_new_password_notify = (TextView) findViewById(R.id.textView_new_password_notify);
        editText_confirm_new_passWord = (EditText) findViewById(R.id.editText_confirm_new_passWord);
        textView_confirm_new_password_notify = (TextView) findViewById(R.id.textView_confirm_new_password_notify);
        btn_cancel =(Button) findViewById(R.id.btn_cancel);
        btn_reset =(Button) findViewById(R.id.btn_reset);
        textView_user = (TextView) findViewById(R.id.textView_user);
        btn_cancel.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        // The same preference value is read again in doChange and sent as the account identifier,
        // so the name shown here is the one the request is made for.
        SharedPreferences preferneces = getSharedPreferences("0",
                Context.MODE_PRIVATE);
        String user_name_saved = preferneces.getString("1", "");
        textView_user.setText(user_name_saved);
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points at this instance, so a newer
        // ChangePassword that has already replaced it keeps its own reference.
        if (act == this) {
            act = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reset:
                // No request is attempted unless the connection check passes; otherwise
                // internet_Detection has already shown its dialog.
                if (internet_Detection()) {
                    doChange();
                }
                break;
            case R.id.btn_cancel:
                // Cancel closes the screen without sending anything.
                finish();
                break;
            default:break;
        }
    }

    /**
     * The checks run in a fixed order and the first failure stops the chain: old present, old free
     * of special characters, new present, new free of them, confirm present, confirm free of them,
     * new different from old, new equal to confirm. An empty field gets an inline notice and takes
     * focus; every other failure shows a warning dialog. Example: old "abc" and new " abc " trim
     * to the same value, so error_newPw_equal_oldPw is shown and no request is sent.
     */
    private void doChange() {
        try {
            // The keyboard is hidden first so it does not cover the inline notices and dialogs.
            hideKeyboard();
            // All three values are trimmed before any check, so surrounding spaces are neither
            // validated nor sent.
            oldPassword = editText_old_passWord.getText().toString().trim();
            newPassword = editText_new_passWord.getText().toString().trim();
            confirmNewPassword = editText_confirm_new_passWord.getText().toString().trim();
            Utils util = new Utils();
            if (!oldPassword.equals("")) {
                if (!Utils.checkSpecialCharacter(oldPassword)) {
                    // Each notice is hidden once its field passes, which clears one left over from
                    // an earlier attempt.
                    textView_old_password_notify.setVisibility(View.GONE);
                    if (!newPassword.equals("")) {
                        if (!Utils.checkSpecialCharacter(newPassword)) {
                            textView_new_password_notify.setVisibility(View.GONE);
                            if (!confirmNewPassword.equals("")) {
                                if (!Utils.checkSpecialCharacter(confirmNewPassword)) {
                                    if(!newPassword.equals(oldPassword)){
                                        if (newPassword.equals(confirmNewPassword)) {
                                            SharedPreferences preferneces = getSharedPreferences("0",
                                                    Context.MODE_PRIVATE);
                                            // The identifier is read from preferences at submit
                                            // time, not from the text shown in textView_user.
                                            final String phone_number = preferneces.getString("1", "");
                                            changePassword( phone_number, oldPassword,newPassword);
                                        } else {
                                            AlertDialog.warningDialog(this, getString(R.string.error_confirm_password));
                                        }
                                    }else {
                                        AlertDialog.warningDialog(this, getString(R.string.error_newPw_equal_oldPw));
                                    }

                                } else {
                                    AlertDialog.warningDialog(this, getString(R.string.error_special_char_confirm_password));
                                }
                            } else {
                                textView_confirm_new_password_notify.setText(getResources().getString(R.string.required_information));
                                textView_confirm_new_password_notify.setVisibility(View.VISIBLE);
                                editText_confirm_new_passWord.requestFocus();
                            }

                        } else {
                            AlertDialog.warningDialog(this, getString(R.string.error_special_char_new_password));
                        }
                    } else {
                        textView_new_password_notify.setText(getResources().getString(R.string.required_information));
                        textView_new_password_notify.setVisibility(View.VISIBLE);
                        // The confirm notice is hidden because that field was not checked on this
                        // attempt.
                        textView_confirm_new_password_notify.setVisibility(View.GONE);
                        editText_new_passWord.requestFocus();
                    }
                } else {
                    AlertDialog.warningDialog(this, getString(R.string.error_special_char_old_password));
                }
            } else {
                textView_old_password_notify.setText(getResources().getString(R.string.required_information));
                textView_old_password_notify.setVisibility(View.VISIBLE);
                // Later notices are hidden because their fields were not checked on this attempt.
                textView_new_password_notify.setVisibility(View.GONE);
                textView_confirm_new_password_notify.setVisibility(View.GONE);
                editText_old_passWord.requestFocus();
            }
        } catch (Exception ex) {
            // Any unexpected exception is shown as a short toast with its message instead of
            // ending the screen.
            showMessage(ex.getMessage());
            ex.printStackTrace();
        }
    }
    public void showMessage(String message) {
        Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
    }
    //-------------method call WS-----------------------
    public void changePassword(String USER_NAME, String oldPassword, String newPassword) {
        try {
            // The type "1" makes doInBackground build the changePassword request from the three
            // values that follow.
            new CallWSAsynTask().execute("1", USER_NAME, oldPassword, newPassword);
        } catch (Exception ex) {

        }
    }
    /**
     * Checks the internet status and shows a notification dialog when there is no connection
     */
    public boolean internet_Detection() {
        // Returns true only when the detector reports a connection; it returns false both when
        // offline and when the check throws.
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                if (!isOnDailog) {
                    new LovelyStandardDialog(this, R.style.TintTheme)
                            .setTopColorRes(R.color.main_darker_color)
                            .setIcon(R.drawable.ic_action_about).setCancelable(false)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.internet_connection_failed)
                            .setPositiveButton(R.string.ok, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isOnDailog = false;
                                }
                            }).show();
                    isOnDailog = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    public void hideKeyboard() {
        // When no view has focus there is no window token to use, so nothing is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    //---2-----CALL WEBSERVICE TASK------------------------------------------------------------
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Both fields are built from the static act when the task object is created, so the task
         * must be created while a ChangePassword instance is alive.
         */
        private RequestGatewayWS req = new RequestGatewayWS(ChangePassword.act);
        private ProgressDialog progress = new ProgressDialog(ChangePassword.act);

        public CallWSAsynTask() {
            // The dialog appears as soon as the task is constructed, before execute. It cannot be
            // dismissed, so the screen stays open until the answer is shown.
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Connectivity is checked again on the worker thread; if it fails, func stays 0 and
            // onPostExecute shows the internet error rather than the web service error.
            boolean hascnn = Utils.hasConnection(ChangePassword.this);
            int func = 0;
            if (hascnn) {
                // params holds the type, the identifier, the old password and the new password, in
                // the order changePassword passes them.
                int type = Integer.parseInt(params[0]);
                int result = -1;
                switch (type) {
                    case 1:
                        try {
                            req.addParam("dealerISDN", params[1]);
                            req.addParam("oldPassword", params[2]);
                            req.addParam("newPassword", params[3]);

                            // passwords are masked so they do not end up in the request log
                            String log_param =
                                    "dealerISDN: "+params[1]+","+
                                    "oldPassword: "+"***"+","+
                                    "newPassword: "+"***";
                            // Sends with Login.token as the token; the returned int becomes the
                            // task result, and the error and message codes kept on req are read
                            // back in onPostExecute.
                            result = req.sendRequestWSLog(ChangePassword.this, "https://apigw.example/apigw?wsdl",
                                    "changePassword", "ChangePassword", Login.token,
                                    "doInBackground", log_param);
                            // With type 1, func equals the gateway result. If the request throws,
                            // func is set to -1 and the user sees the web service error.
                            func = type * result;
                        } catch (Exception ex) {
                            func = -1;
                            ex.printStackTrace();
                        }
                        break;
                    default:
                        // Any other type leaves result at -1, so func is negative (type 2 gives
                        // -2) and the web service error is shown.
                        func = type * result;
                        break;
                }

            }
            return func;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A positive value means a reply came back; 0 and negative values are handled in the
            // final else.
            if (result > 0) {
                String errorCodeGW = req.getErrorCodeGW();
                String errorCode = req.getErrorCode();
                String message_code = req.getMessageCode();
                GetServiceString gss = new GetServiceString();
                // The server's message code is mapped to text here, and that text is used both for
                // the success dialog and for the error warnings.
                String message = gss.getMessage(getApplicationContext(),message_code);
                // Success needs both the gateway code and the service code to be exactly "0"; a
                // null in either is treated as an error.
                if (errorCodeGW != null && errorCodeGW.equals("0")&&errorCode!=null && errorCode.equals("0")) {
                        // update passWord in ProFlie database if changePW is successful
                    if(result == 1){
                        Context context = getApplicationContext();
                        Profile pr = new Profile(context);
                        // The new password is read back from its field and trimmed the same way as
                        // in doChange, so the stored value matches the one that was sent.
                        pr.updatePassword(editText_new_passWord.getText().toString().trim());

                        Context context_add_acc = getApplicationContext();
                        AccountDB acc_add =new AccountDB(context_add_acc);
                        // The account store is updated only when it already holds at least one
                        // account. An empty store is left empty. It keeps the password encrypted,
                        // as Pin saves it.
                        if(!acc_add.getAccountLst().isEmpty()){
                            try {
                                acc_add.updatePassword(PassTranformer.encrypt(editText_new_passWord.getText().toString().trim()));
                            } catch (Exception ex) {
                                Log.e("Error: ", ex.toString());
                            }
                        }
                        new LovelyStandardDialog(ChangePassword.this, R.style.TintTheme)
                                .setTopColorRes(R.color.main_darker_color)
                                .setIcon(R.drawable.ic_action_about).setCancelable(false)
                                .setTitle(R.string.notification)
                                .setMessage(message)
                                .setPositiveButton(R.string.ok, new OnClickListener() {

                                    @Override
                                    public void onClick(View btn) {
                                        // Opens MainActivity without finishing this screen.
                                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                    }
                                })
                                .show();

                    }
                } else {
                    //Show the server message if errorCodeGW != 0 or errorCode != 0
                    if (message != null && !message.isEmpty()) {
                        if("3".equals(errorCode)){
                            AlertDialog.warningDialog(ChangePassword.this, message);
                        }else {
                            AlertDialog.warningDialog(ChangePassword.this, message);
                        }
                    } else {
                        //Show generic web service error
                        AlertDialog.infoDialog(ChangePassword.this, getString(R.string.error_call_webservice));
                    }
                }
            } else {
                // 0 comes from the failed connectivity check; a negative value comes from a
                // request that threw or from an unknown type.
                if (result == 0)
                    AlertDialog.infoDialog(ChangePassword.this, getString(R.string.error_connect_internet));
                else
                    AlertDialog.infoDialog(ChangePassword.this, getString(R.string.error_call_webservice));
            }
            // Dismissed last, after whichever dialog was shown, on every path that does not throw.
            progress.dismiss();
        }

    }
}
