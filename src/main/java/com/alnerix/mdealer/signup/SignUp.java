/*
 * Runs the dealer sign-up screen. It checks a phone number and password, sends them to a gateway
 * web service, then slides up an OTP panel where the code is confirmed or resent. Every server
 * call goes through CallWSAsynTask: its first argument picks the operation ("1" sign-up, "2"
 * resend OTP, "3" confirm OTP), and the result, tagged with that number, tells onPostExecute which
 * UI step comes next. The phone number that doSignup keeps in the static isdn field is reused by
 * the later resend and confirm calls, and the OTP panel only opens after a successful sign-up. A
 * second sliding panel saves a new language and restarts the activity so that setupLanguage
 * applies it.
 */
package com.alnerix.mdealer.signup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.CheckSIM;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.views.EditTextBackEvent;
import com.alnerix.mdealer.writeFile.SetupLanguage;
import com.alnerix.ws.RequestGatewayWS;
import com.viettel.security.PassTranformer;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.Locale;

public class SignUp extends AppCompatActivity implements View.OnClickListener, EditTextBackEvent.EditTextImeBackListener {

    /**
     * Static, so these values are shared by every instance and survive the restart done by
     * restartActivity. isdn is written by doSignup and read again by the resend (type 2) and
     * confirm (type 3) requests.
     */
    public static String isdn, password, password_confirm, code, token = "";
    private EditText editText_phone_number, editText_passWord, editText_passWord_confirm;
    private Button btn_sign_up, btn_send_otp;
    private EditTextBackEvent editText_otp;
    private TextView textView_phoneNumber_notify, textView_password_notify, textView_password_confirm_notify, tv_error_otp_invalid;
    private ConstraintLayout container_otp, container_change_language;
    private LinearLayout btn_login, container_language_en, container_language_kh,container_time_expried;
    private View container_background;
    /**
     * Connection checker used by internet_Detection before a sign-up is sent.
     */
    ConnectionDetector cd;
    /**
     * Timer for the current OTP countdown. It stays null until startCountDownTimer first runs,
     * which is why the cancel calls are guarded.
     */
    private CountDownTimer countDownTimer;
    private TextView txt_language, txt_time_expried;
    private ImageView img_language, image_close;
    private LinearLayout btn_change_language, btn_resend_otp, btn_google_trans;

    Boolean isInternetPresent = false;
    /**
     * Set while the no-internet dialog is on screen, so repeated checks (for example from
     * onResume) do not stack a second copy.
     */
    boolean isOnDailog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView: the locale is pushed into the base context's resources
        // first, so the layout and its strings inflate in the stored language.
        setupLanguage();
        setContentView(R.layout.activity_signup);
        // Keeps the soft keyboard closed when the screen first opens, even if a field takes focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        cd = new ConnectionDetector(getApplicationContext());

        editText_phone_number = (EditText)findViewById(R.id.editText_phone_number);
        textView_phoneNumber_notify = (TextView)findViewById(R.id.textView_phoneNumber_notify);
        editText_passWord = (EditText)findViewById(R.id.editText_passWord);
        editText_passWord_confirm = (EditText)findViewById(R.id.editText_passWord_confirm);
        textView_password_notify = (TextView)findViewById(R.id.textView_password_notify);
        textView_password_confirm_notify = (TextView)findViewById(R.id.textView_password_confirm_notify);
        container_otp = (ConstraintLayout)findViewById(R.id.container_otp);
        editText_otp = (EditTextBackEvent)findViewById(R.id.editText_otp);
        // Pressing back while the keyboard is open on the OTP field calls onImeBack, which closes
        // the OTP panel.
        editText_otp.setOnEditTextImeBackListener(this);
        tv_error_otp_invalid = (TextView)findViewById(R.id.tv_error_otp_invalid);
        btn_change_language = (LinearLayout) findViewById(R.id.btn_change_language);
        btn_google_trans = (LinearLayout) findViewById(R.id.btn_google_trans);
        btn_login = (LinearLayout)findViewById(R.id.btn_login);
        btn_sign_up = (Button)findViewById(R.id.btn_sign_up);
        btn_resend_otp  =(LinearLayout) findViewById(R.id.btn_resend_otp);
        btn_send_otp = (Button) findViewById(R.id.btn_send_otp);
        txt_time_expried = (TextView)findViewById(R.id.txt_time_expried);
        container_time_expried = (LinearLayout)findViewById(R.id.container_time_expried);
        btn_resend_otp.setOnClickListener(this);
        btn_send_otp.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_sign_up.setOnClickListener(this);
        btn_change_language.setOnClickListener(this);
        btn_google_trans.setOnClickListener(this);
        // Looks up the language popup views and sets their click listeners. It also looks up
        // btn_change_language again and re-sets its listener, which has no further effect.
        initViewChangeLanguage();
        // Shows the current language's title and flag; this relies on txt_language and
        // img_language, which were only bound in the line above.
        initLanguage();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its onTick and onFinish callbacks no longer touch views after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the stored language code, writes "kh" as the default the first time when nothing is
     * stored, then sets it as the JVM default locale and in the resources configuration. Any
     * exception is logged and the system locale stays in place.
     */
    public void setupLanguage(){
        try {
            SetupLanguage setupLanguage = new SetupLanguage();
            String data = setupLanguage.readFromFile(getApplicationContext());
            if(data.equals("")){
                setupLanguage.writeToFile(getApplicationContext(),"kh");
                data = "kh";
            }

            Locale myLocale = new Locale(data);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }catch (Exception e){
            Log.e("Error: ",e.toString());

            SaveBugLog s = new SaveBugLog();
            s.logBugByException(SignUp.this, "Signup", "setupLanguage", e.toString());
        }

    }

    private void initViewChangeLanguage(){
        txt_language = (TextView)findViewById(R.id.txt_language);
        img_language = (ImageView)findViewById(R.id.img_language);
        btn_change_language = (LinearLayout)findViewById(R.id.btn_change_language);
        container_background = findViewById(R.id.container_background);
        container_change_language = (ConstraintLayout)findViewById(R.id.container_change_language);
        container_language_en = (LinearLayout)findViewById(R.id.container_language_en);
        container_language_kh = (LinearLayout)findViewById(R.id.container_language_kh);
        image_close = (ImageView)findViewById(R.id.image_close);

        //event
        container_background.setOnClickListener(this);
        container_language_en.setOnClickListener(this);
        container_language_kh.setOnClickListener(this);
        image_close.setOnClickListener(this);
        btn_change_language.setOnClickListener(this);
    }

    /**
     * Any stored value other than "kh" falls through to the English title and the ic_ellipse icon.
     * For example, "en" or an unexpected string both show English.
     */
    public void initLanguage(){
        try {
            SetupLanguage setupLanguage = new SetupLanguage();
            String data = setupLanguage.readFromFile(getApplicationContext());

            String title = getResources().getString(R.string.title_language_en);
            int id = R.drawable.ic_ellipse;
            if(data.equals("kh")){
                title = getResources().getString(R.string.title_language_kh);
                id = R.drawable.ic_kh;
            }

            txt_language.setText(title);
            img_language.setImageResource(id);
        }catch (Exception e){
            Log.e("Error: ",e.toString());

            SaveBugLog s = new SaveBugLog();
            s.logBugByException(SignUp.this, "SingUp", "initLanguage", e.toString());
        }
    }

    /**
     * Action change language
     */
    void changeLanguage(String language){
        SetupLanguage setupLanguage = new SetupLanguage();
        setupLanguage.writeToFile(getApplicationContext(), language);
        restartActivity();
    }

    /**
     * Auto restart activity
     */
    private void restartActivity(){
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Hide the OTP panel when the hardware keyboard is hidden
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the case where the hardware keyboard becomes hidden is handled; other configuration
        // changes are just passed to the superclass.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            visibleOPTValidate(View.GONE, null);
        }
    }

    /**
     * Does nothing when the panel already has the requested visibility, so repeated calls neither
     * replay the animation nor restart the timer. Showing the panel slides it up from its own
     * height, fills in a server-supplied OTP when one is given, focuses the field, forces the soft
     * keyboard open, hides the resend button and starts a 60,000 ms countdown. Hiding it reverses
     * the slide, closes the keyboard, clears the OTP error and timer label, empties the
     * phone-number message and stops the countdown.
     */
    private void visibleOPTValidate(int status, String otp){
        if(container_otp.getVisibility() != status){
            TranslateAnimation animation = null;
            if(status == View.VISIBLE){
                animation = new TranslateAnimation(0.0f, 0.0f, container_otp.getHeight(), 0.0f);

                if(!TextUtils.isEmpty(otp)){
                    editText_otp.setText(otp);
                }

                editText_otp.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                btn_resend_otp.setVisibility(View.GONE);
                startCountDownTimer(60000);

            }else{
                hideKeyboard();
                tv_error_otp_invalid.setVisibility(View.GONE);
                animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, container_otp.getHeight());
                container_time_expried.setVisibility(View.INVISIBLE);

                textView_phoneNumber_notify.setText("");
                try{
                    // Wrapped in try/catch because countDownTimer is still null if the panel is
                    // hidden before any countdown has started.
                    countDownTimer.cancel();
                }catch (Exception e){}
            }
            // Visibility is set right after the 200 ms animation starts, so when hiding, the view
            // is GONE at once and the slide-out may not be seen.
            animation.setDuration(200);
            container_otp.startAnimation(animation);
            container_otp.setVisibility(status);
        }
    }

    /**
     * Event click back
     */
    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay first, OTP panel before the language popup. Only when
        // neither is open does it leave the screen.
        if(container_otp.getVisibility() == View.VISIBLE){
            visibleOPTValidate(View.GONE, null);
        }else if(container_change_language.getVisibility() == View.VISIBLE){
            visiblePopupChangeLanguage(View.GONE);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Same slide-in/slide-out pattern as visibleOPTValidate, but with no timer or keyboard focus.
     * Hiding it also closes the soft keyboard.
     */
    private void visiblePopupChangeLanguage(int status){
        if(container_change_language.getVisibility() != status){
            TranslateAnimation animation = null;
            if(status == View.VISIBLE){
                animation = new TranslateAnimation(0.0f, 0.0f, container_change_language.getHeight(), 0.0f);
            }else{
                hideKeyboard();
                animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, container_change_language.getHeight());
            }

            animation.setDuration(200);
            container_change_language.startAnimation(animation);
            container_change_language.setVisibility(status);
        }
    }

    /**
     * Ticks every 1000 ms; while it runs, the resend button stays hidden and unclickable, and
     * onFinish brings it back.
     */
    public void startCountDownTimer(long milisecond){
        try{
            countDownTimer = new CountDownTimer(milisecond, 1000) {

                public  void onTick(long millisUntilFinished) {

                    // Remaining whole seconds, wrapped modulo 60. For example, 45,300 ms left
                    // gives 45 and the label shows value_expired_in formatted with "45".
                    int value = (int) ((millisUntilFinished / 1000) % 60);

                    container_time_expried.setVisibility(View.VISIBLE);
                    btn_resend_otp.setClickable(false);
                    btn_resend_otp.setVisibility(View.GONE);

                    String txt = String.format(getResources().getString(R.string.value_expired_in), value+"");
                    txt_time_expried.setText(txt);
                }

                public void onFinish() {
                    container_time_expried.setVisibility(View.INVISIBLE);
                    btn_resend_otp.setClickable(true);
                    btn_resend_otp.setVisibility(View.VISIBLE);
                }

            }.start();

        }catch(Exception e){
            Log.e("Error: ",e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_resend_otp:{
                // A new timer is started before the resend request is sent, so the resend button
                // is hidden again right away.
                startCountDownTimer(60000);
                CallWSAsynTask task = new CallWSAsynTask(SignUp.this);
                // Type 2 only sends the stored isdn; the reply can carry a fresh OTP, which
                // onPostExecute copies into the field.
                task.execute("2", isdn);
                break;
            }
            case R.id.btn_login:
                this.finish();
                break;
            case R.id.btn_change_language:{
                visiblePopupChangeLanguage(View.VISIBLE);
                break;
            }
            case R.id.btn_google_trans:{
                Utils.openAppGoogleTrans(this);
                break;
            }
            case R.id.container_background:
            case R.id.image_close:{
                visiblePopupChangeLanguage(View.GONE);
                break;
            }
            case R.id.container_language_en:{
                changeLanguage("en");
                visiblePopupChangeLanguage(View.GONE);
                break;
            }
            case R.id.container_language_kh:{
                changeLanguage("kh");
                visiblePopupChangeLanguage(View.GONE);
                break;
            }
            case R.id.btn_sign_up:{
                // A sign-up is only attempted when a connection is present; otherwise
                // internet_Detection shows its dialog.
                if (internet_Detection()) {
                    doSignup();
                }
                break;
            }
            case R.id.btn_send_otp:{
                // Type 3 sends the trimmed OTP text together with the isdn saved by the earlier
                // sign-up.
                if(editText_otp.getText() != null){
                    String otp = editText_otp.getText().toString().trim();
                    CallWSAsynTask task = new CallWSAsynTask(SignUp.this);
                    task.execute("3", isdn, otp);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Action signup
     */
    private void doSignup() {
        // Validates in three stages (phone, password, confirmation). Each stage shows its own
        // message and returns at the first failure, so only one error is visible at a time. The
        // values are copied into the static fields before they are checked.
        try{
            hideKeyboard();
            // Read phone number and passwords.
            isdn = editText_phone_number.getText().toString().trim();
            password = editText_passWord.getText().toString().trim();
            password_confirm = editText_passWord_confirm.getText().toString().trim();
            //Hide error notify
            textView_phoneNumber_notify.setVisibility(View.GONE);
            textView_password_notify.setVisibility(View.GONE);
            textView_password_confirm_notify.setVisibility(View.GONE);

            //Check ISDN
            boolean flag = false;
            String message = "";
            // phone number is null or empty
            if (TextUtils.isEmpty(isdn)) {
                message = getResources().getString(R.string.required_information);
                flag = true;
            } else if (!CheckSIM.checkPrefix(isdn)) {
                message = getResources().getString(R.string.invalid_isdn);
                flag = true;
            }

            //Notify error of ISDN is invalid
            if(flag){
                textView_phoneNumber_notify.setVisibility(View.VISIBLE);
                textView_phoneNumber_notify.setText(message);
                return ;
            }else{
                textView_phoneNumber_notify.setVisibility(View.GONE);
            }

            //Check password
            flag = false;
            message = "";
            // password is null or empty
            if (TextUtils.isEmpty(password)) {
                message = getResources().getString(R.string.required_information);
                flag = true;
            } else if (password.length() < 6 ||
                    password.length() > 12) {

                message = String.format(getResources().getString(R.string.password_leng_invalid),
                        "6",
                        "13");
                flag = true;
            }else if(!Utils.isContainNumber(password)){
                message = getResources().getString(R.string.pass_must_contain_numeric);
                flag = true;
            }

            //Notify error of Password is invalid
            if(flag){
                textView_password_notify.setVisibility(View.VISIBLE);
                textView_password_notify.setText(message);
                return ;
            }else{
                textView_password_notify.setVisibility(View.GONE);
            }

            //Check confirm password
            flag = false;
            message = "";
            // confirm password is null or empty
            if (TextUtils.isEmpty(password_confirm)) {
                message = getResources().getString(R.string.required_information);
                flag = true;
            } else if(!password_confirm.equals(password)) {
                message = getResources().getString(R.string.error_confirm_password);
                flag = true;
            }

            //Notify error of Password confirm is invalid
            if(flag){
                textView_password_confirm_notify.setVisibility(View.VISIBLE);
                textView_password_confirm_notify.setText(message);
                return ;
            }else{
                textView_password_confirm_notify.setVisibility(View.GONE);
            }
            //If condition true, do signup.
            signUp(isdn, password);
        }catch (Exception e){
            Log.e("Error: ",e.toString());

            SaveBugLog s = new SaveBugLog();
            s.logBugByException(SignUp.this, "Login", "doLogin", e.toString());
        }
    }

    public void showMessage(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Do Signup
     */
    public void signUp(String username, String password) {
        try{
            // The task shows its progress dialog as soon as it is built, in the constructor,
            // before execute is called.
            CallWSAsynTask task = new CallWSAsynTask(SignUp.this);
            task.execute("1", username, password);
        }catch (Exception e){
            Log.e("Error: ",e.toString());

            SaveBugLog s = new SaveBugLog();
            s.logBugByException(SignUp.this, "Login", "login", e.toString());
        }
    }

    /**
     * Event click back on OPT
     */
    @Override
    public void onImeBack(EditTextBackEvent editText, String action) {
        visibleOPTValidate(View.GONE, null);
    }

    /**
     * Check connect internet
     */
    public boolean internet_Detection() {
        try {
            // get Internet status
            isInternetPresent = cd.isConnectingToInternet();

            // check for Internet status
            if (isInternetPresent) {
                // Internet Connection is Present
                return true;
            } else {
                // Internet connection is not present
                // ask user to connect to Internet

                if(isOnDailog == false) {
                    new LovelyStandardDialog(SignUp.this, R.style.TintTheme)

                            .setTopColorRes(R.color.main_darker_color)
                            .setIcon(R.drawable.ic_action_about)
                            .setCancelable(false)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.internet_connection_failed)
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clearing the flag lets the next failed check show the notice
                                    // again.
                                    isOnDailog = false;
                                }
                            })
                            .show();
                    isOnDailog = true;
                }
            }
        }catch (Exception e){
            Log.e("Error: ",e.toString());

            SaveBugLog s = new SaveBugLog();
            s.logBugByException(SignUp.this, "Login", "internet_Detection", e.toString());
        }
        return false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the connection each time the screen returns to the foreground and warns at once
        // if it is offline; the boolean result is ignored here.
        internet_Detection();
    }

    /**
     * Hide soft keyboard
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reuses the dialog_errors layout with a check icon and success texts. It cannot be dismissed
     * by back or by touching outside, so the continue button is the way out, and it finishes this
     * sign-up screen.
     */
    public void showDialogSuccess(){
        final Dialog dialog = new Dialog(SignUp.this,R.style.MyDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_errors);

        final TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        final ImageView image_warning = (ImageView)dialog.findViewById(R.id.image_warning);
        final Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);

        image_warning.setImageResource(R.drawable.ic_check_circle);
        btn_yes.setText(getResources().getString(R.string.title_continue));
        //visible view
        tv_title.setText(getResources().getString(R.string.title_sign_up_success));
        tv_content.setVisibility(View.VISIBLE);
        tv_content.setText(getResources().getString(R.string.content_sign_up_success));
        //event
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SignUp.this.finish();
            }
        });

        dialog.findViewById(R.id.image_close).setVisibility(View.VISIBLE);
        dialog.show();
    }

    /**
     * Runs one gateway request off the UI thread. params[0] selects the operation, and the
     * remaining entries are its arguments. Each task builds its own RequestGatewayWS, so the
     * parameters and the parsed response read back in onPostExecute belong only to this request.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayWS req;
        private Context context;
        private ProgressDialog progress;

        public CallWSAsynTask(Context context) {
            this.context = context;
            req = new RequestGatewayWS(context);
            progress = new ProgressDialog(context);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // 0 means no connection was available and -1 means the request threw. A positive value
            // carries the request type back to onPostExecute.
            int ret = 0;
            boolean isConnection = Utils.hasConnection(context);
            if (isConnection) {
                int type = Integer.parseInt(params[0]);
                try{

                switch (type){
                    case 1:{
                        //Set param
                        req.addParam("msisdn", params[1]);
                        req.addParam("password", params[2]);
                        // The encrypted password only goes into dataLog, the text passed for
                        // logging; the request parameter above carries params[2] as entered.
                        String password_end = PassTranformer.encrypt(params[2]);//mã hóa pass
                        String dataLog = "msisdn"+": "+params[1]+","+"password: "+password_end;
                        //Working
                        ret = req.sendRequestWSLog(SignUp.this, "https://api-gateway.example/apigw?wsdl", "signUpDigitalDealer", "SignUp", token, "doInBackground", dataLog)*type;
                        break;
                    }
                    case 3:{
                        //Set param
                        req.addParam("msisdn", params[1]);
                        req.addParam("otp", params[2]);
                        String dataLog = "msisdn"+": "+params[1]+""+"otp: "+params[2];
                        //Working
                        ret = req.sendRequestWSLog(SignUp.this, "https://api-gateway.example/apigw?wsdl", "confirmDigitalDealer", "SignUp", token, "doInBackground", dataLog)*type;
                        break;
                    }
                    case 2:{
                        //Set param
                        req.addParam("msisdn", params[1]);
                        String dataLog = "msisdn"+": "+params[1];
                        //Working
                        ret = req.sendRequestWSLog(SignUp.this, "https://api-gateway.example/apigw?wsdl", "resendDigitalDealerOtp", "SignUp", token, "doInBackground", dataLog)*type;
                        break;
                    }
                    default:
                        break;
                }

                }catch (Exception e){
                    Log.e("Error: ",e.toString());

                    SaveBugLog s = new SaveBugLog();
                    s.logBugByException(SignUp.this, "SignUP", "doInBackground", e.toString());
                    ret = -1;
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer aLong) {
            super.onPostExecute(aLong);
            // The progress dialog is dismissed first, so it closes on every outcome, including the
            // error paths below.
            progress.dismiss();

            try{
                if (aLong > 0) {
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String errorDecription = req.getErrorDecription();
                    // Looks up the display text for the server's message code. It is used only in
                    // the failure branch.
                    String message = new GetServiceString().getMessage(SignUp.this, messageCode);
                    new GetServiceString().getMessage(SignUp.this, errorDecription);
                    // Error code "0" means success. The "otp" value, when the response has one, is
                    // used to prefill the OTP field after sign-up or resend.
                    if(!TextUtils.isEmpty(errorCode) && errorCode.equals("0")){
                        String otp = RequestGatewayWS.parseXMLToVal(req.getOriginal(), "otp");
                        switch (aLong){
                            // A confirmed OTP closes the panel and shows the success dialog, whose
                            // button finishes the activity.
                            case 3:{
                                visibleOPTValidate(View.GONE, null);
                                showDialogSuccess();
                                break;
                            }
                            case 1:{
                                // A successful sign-up opens the OTP panel. This also starts the
                                // 60-second countdown that governs the resend button.
                                visibleOPTValidate(View.VISIBLE, otp);
                                break;
                            }
                            case 2:{
                                // On resend the panel is already open, so only the field is
                                // refilled, and only when the server returned an OTP.
                                if(!TextUtils.isEmpty(otp)){
                                    editText_otp.setText(otp);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }else{
                        // A "minWait" value in the response turns on the OTP error label and fills
                        // the message's format slot. For example, a message with one %s and
                        // minWait "5" is shown with "5" substituted.
                        String minWait = RequestGatewayWS.parseXMLToVal(req.getOriginal(), "minWait");
                        if(!TextUtils.isEmpty(minWait)){
                            tv_error_otp_invalid.setVisibility(View.VISIBLE);
                            AlertDialog.infoDialog(SignUp.this, String.format(message, minWait));
                        }else{
                            AlertDialog.infoDialog(SignUp.this, message);
                        }
                    }
                } else if (aLong == 0) {
                    // Zero means doInBackground found no connection and sent nothing.
                    AlertDialog.infoDialog(SignUp.this, getString(R.string.error_connect_internet));
                } else {
                    // Negative values, such as -1 from an exception in doInBackground, show the
                    // generic web-service error.
                    AlertDialog.infoDialog(SignUp.this, getString(R.string.error_call_webservice));
                }
            }catch (Exception e){
                Log.e("Error: ",e.toString());

                SaveBugLog s = new SaveBugLog();
                s.logBugByException(SignUp.this, "SignUp", "onPostExecute", e.toString());
            }
        }
    }

}
