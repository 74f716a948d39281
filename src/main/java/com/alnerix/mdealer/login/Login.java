/*
 * Runs the sign-in screen. It applies the saved language before inflating the layout, pre-fills
 * the phone number from the first stored profile, and sends the user straight to the PIN screen
 * when an account is already stored. Every button and popup tap goes through one onClick switch.
 * Login and get-code input is validated on the UI thread and then sent by CallWSAsynTask, which
 * calls the gateway in doInBackground. In onPostExecute it stores the returned token and profile
 * data and routes to the update prompt, the PIN setup prompt or MainActivity. The static isdn,
 * password, code, token and act fields carry state between the activity and that task, and a
 * language change is saved to a file and applied by restarting the activity.
 */
package com.alnerix.mdealer.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.pwittchen.swipe.library.Swipe;
import com.github.pwittchen.swipe.library.SwipeListener;
import com.alnerix.mdealer.BO.ProfileBean;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.database.AccountDB;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.pin.Pin;
import com.alnerix.mdealer.signup.SignUp;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.CheckSIM;
import com.alnerix.mdealer.utils.DebugLog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.RuntimePermissionLocation;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.writeFile.FirstUser;
import com.alnerix.mdealer.writeFile.SetupLanguage;
import com.alnerix.ws.RequestGatewayWS;
import com.viettel.security.PassTranformer;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.Locale;

import rx.Subscription;

/**
 * Acts as the one click listener for every button and popup view it registers, so adding a
 * clickable view means binding it, calling setOnClickListener(this) and adding a case to onClick.
 */
public class Login extends Activity implements View.OnClickListener{
    private Button btn_login, btn_another_user, btnGetCode;
    private LinearLayout btn_sign_up;
    private EditText editText_phone_number, editText_passWord, editTxtGetCode;
    private TextView textView_phoneNumber_notify, textView_password_notify;
    /**
     * Queried by internet_Detection on each login or get-code tap and on every onResume.
     */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * These are static so the request task and later screens see the last attempt. doGetcode and
     * doLogin set isdn, doLogin sets password and code, and a successful login in onPostExecute
     * replaces token, which starts empty and is sent with the code-based requests.
     */
    public static String isdn, password, token = "", code;
    Profile profile;
    /**
     * Points to the live instance. CallWSAsynTask builds its gateway client and progress dialog
     * from it, so a task must only be created while an instance is alive.
     */
    public static Activity act;
    /**
     * Holds the result of the most recent permission check, made in onCreate or in
     * onRequestPermissionsResult.
     */
    private boolean flagPermission;
    /**
     * isOnDailog is true while the offline dialog is showing, so repeated connectivity checks do
     * not stack dialogs; the dialog's OK button clears it.
     */
    boolean isOnDailog = false, isCheckRadio = false;
    private Subscription subscription;
    private LinearLayout btn_change_language;
    private TextView txt_language;
    private ImageView img_language;
    private View container_background;
    private ConstraintLayout container_change_language;
    private LinearLayout container_language_en;
    private LinearLayout container_language_kh;
    /**
     * Language code this instance was built with; onResume compares it with the saved value to
     * detect a change made while the screen was paused.
     */
    private String currentLanguage;
    private ImageView image_close;
    private LinearLayout btn_hot_announcement;
    private ConstraintLayout container_hot_announcement;
    private ImageView image_hot_announcement_close;
    private ImageView image_hot_announcement;
    private LinearLayout btnGoogleTrans;

    /**
     * Receives every touch through dispatchTouchEvent; only a finished right swipe reacts, and it
     * only writes a log line.
     */
    private Swipe swipe;

    /**
     * The locale is set before setContentView so the inflated layout picks up the saved language.
     * checkDisplay may start the PIN screen and call finish, but finish only schedules the end of
     * the activity, so the rest of this method still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

          setupLanguage();
        setContentView(R.layout.login_activity);

        // Keeps the keyboard closed when the screen opens, even though a text field may take focus
        // below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        cd = new ConnectionDetector(getApplicationContext());
        act = this;

        // Binds the language and announcement views. setupRadio later writes into txt_language and
        // img_language, so this has to run first; otherwise those writes throw and are only
        // logged.
        initViewChangeLanguage();
        checkDisplay();
        editText_phone_number = (EditText) findViewById(R.id.editText_phone_number);
        textView_phoneNumber_notify = (TextView) findViewById(R.id.textView_phoneNumber_notify);
        editText_passWord = (EditText) findViewById(R.id.editText_passWord);
        textView_password_notify = (TextView) findViewById(R.id.textView_password_notify);
        editTxtGetCode = (EditText) findViewById(R.id.editTxtGetCode);

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_sign_up = (LinearLayout) findViewById(R.id.btn_sign_up);
        btn_another_user = (Button) findViewById(R.id.btn_another_user);
        btnGetCode = (Button) findViewById(R.id.btnGetCode);
        btnGoogleTrans = (LinearLayout) findViewById(R.id.btn_google_trans);


        btn_login.setOnClickListener(this);
        btn_sign_up.setOnClickListener(this);
        btn_another_user.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnGoogleTrans.setOnClickListener(this);

        // Shows the saved language on the selector button and records it in currentLanguage for
        // onResume.
        setupRadio();
        profile = new Profile(this);


        // Only the number of the first stored profile is filled in; the password field stays empty
        // and gets focus so the user can type it.
        if (profile.getAllProfileLst() != null && !profile.getAllProfileLst().isEmpty()) {
            ProfileBean profileBean = profile.getAllProfileLst().get(0);
            String isdn1 = profileBean.getIsdn();
            profileBean.getPassword();

           editText_phone_number.setText(isdn1);
            editText_passWord.requestFocus();
        }



        swipe = new Swipe();

// adding listener
        swipe.addListener(new SwipeListener() {
            @Override public void onSwipingLeft(final MotionEvent event) {}

            @Override public void onSwipedLeft(final MotionEvent event) {}

            @Override public void onSwipingRight(final MotionEvent event) {}

            @Override public void onSwipedRight(final MotionEvent event) {
                Log.d("Login","onSwipedRight" );
            }

            @Override public void onSwipingUp(final MotionEvent event) {}

            @Override public void onSwipedUp(final MotionEvent event) {}

            @Override public void onSwipingDown(final MotionEvent event) {}

            @Override public void onSwipedDown(final MotionEvent event) {}
        });

        // Requests permissions only when the check fails; the answer arrives in
        // onRequestPermissionsResult.
        if(!(flagPermission= RuntimePermissionLocation.CheckingPermissionIsEnabledOrNot(act))){
            RuntimePermissionLocation.requestReadAndPermission(act);
        }
    }

    /**
     * Clears the static reference only if it still points here. After restartActivity, the new
     * instance may already have set act in its onCreate before this one is destroyed, and clearing
     * it then would leave later tasks without a context.
     */
    @Override
    protected void onDestroy() {
        if (act == this) {
            act = null;
        }
        super.onDestroy();
    }

    /**
     * Binds the popup views and makes this activity their click listener. The announcement popup
     * starts shown on a normal launch and hidden when the intent carries the extra set by
     * restartActivity, so a language switch does not reopen it.
     */
    private void initViewChangeLanguage() {
        txt_language = findViewById(R.id.txt_language);
        img_language = findViewById(R.id.img_language);
        btn_change_language = findViewById(R.id.btn_change_language);
        btn_hot_announcement = findViewById(R.id.btn_hot_announcement);
        container_background = findViewById(R.id.container_background);
        container_change_language = findViewById(R.id.container_change_language);
        container_hot_announcement = findViewById(R.id.container_hot_announcement);
        container_language_en = findViewById(R.id.container_language_en);
        container_language_kh = findViewById(R.id.container_language_kh);
        image_close = findViewById(R.id.image_close);
        image_hot_announcement_close = findViewById(R.id.image_hot_announcement_close);
        image_hot_announcement = findViewById(R.id.image_hot_announcement);

        container_background.setOnClickListener(this);
        container_language_en.setOnClickListener(this);
        container_language_kh.setOnClickListener(this);
        image_close.setOnClickListener(this);
        image_hot_announcement_close.setOnClickListener(this);

        btn_hot_announcement.setOnClickListener(this);
        btn_change_language.setOnClickListener(this);
        if (!getIntent().getBooleanExtra("is restart login", false)) {
            visiblePopupHotAnnouncement(View.VISIBLE);
        } else {
            visiblePopupHotAnnouncement(View.GONE);
        }

    }

    /**
     * Only request code 6 is handled. If the permissions are still missing, a dialog that cannot
     * be cancelled offers just OK, which finishes the activity, so the screen cannot be used
     * without them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==6) {
            if (!(flagPermission = RuntimePermissionLocation.CheckingPermissionIsEnabledOrNot(act))) {

                new LovelyStandardDialog(this, R.style.TintTheme)
                        .setTopColorRes(R.color.main_darker_color)
                        .setIcon(R.drawable.ic_action_about)
                        .setCancelable(false)
                        .setTitle(R.string.notification)
                        .setMessage("Please allow permission camera!")
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Feeds each touch to swipe first and then dispatches it normally, so swipe detection never
     * takes events away from the views.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        swipe.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Reads the saved language code. An empty value is treated as a first run: kh is written to
     * the file and used. The chosen Locale becomes the process default and is pushed into the base
     * context's resources, which affects resources loaded after this call. Any failure is logged,
     * and the screen keeps the system locale.
     */
    public void setupLanguage() {
        try {
            //setup Language
            SetupLanguage setupLanguage = new SetupLanguage();
            String lg = setupLanguage.readFromFile(getApplicationContext());
            if("".equals(lg)){
                setupLanguage.writeToFile(getApplicationContext(), "kh");
                lg = "kh"; //Mac dinh ngon ngu dung`
            }

            String languageToLoad = lg;
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ex) {
            android.util.Log.e("Error: ", ex.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(this, "Login", "setupLanguage", ex.toString());
        }
    }

    /**
     * Defaults to the English title and the ic_ellipse icon and switches both only when the saved
     * code is exactly kh, so any other code, en included, shows English.
     */
    public void setupRadio() {
        try {
            SetupLanguage setupLanguage = new SetupLanguage();
            String currentLanguage = setupLanguage.readFromFile(getApplicationContext());
            String title_language = getResources().getString(R.string.title_language_en);
            int background_icon = R.drawable.ic_ellipse;
            this.currentLanguage = currentLanguage;
            if (currentLanguage.equals("kh")) {
                title_language = getResources().getString(R.string.title_language_kh);
                background_icon = R.drawable.ic_kh;
            }
            txt_language.setText(title_language);
            img_language.setImageResource(background_icon);
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(this, "Login", "setupRadio", e.toString());
        }
    }

    /**
     * Picks the announcement image for the saved language, kh or anything else, and also refreshes
     * currentLanguage as a side effect.
     */
    public void setupHotAnnouncement() {
        try {
            SetupLanguage setupLanguage = new SetupLanguage();
            currentLanguage = setupLanguage.readFromFile(getApplicationContext());
            int background = R.drawable.hot_announement_en;
            if (currentLanguage.equals("kh")) {
                background = R.drawable.hot_announement_kh;
            }
            image_hot_announcement.setImageResource(background);
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(this, "Login", "setupHotAnnouncement", ex.toString());
        }
    }

    /**
     * Saves the code before restarting because the new instance reads it from the file in
     * setupLanguage, not from this field.
     */
    void changeLanguage(String lan) {
        currentLanguage = lan;
        new SetupLanguage().writeToFile(getApplicationContext(), lan);
        restartActivity();
    }

    /**
     * Relaunches Login with its original intent plus the restart extra; the new instance re-reads
     * the language file, so its layout is inflated in the new locale.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        intent.putExtra("is restart login", true);
        startActivity(intent);
    }

    /**
     * Dispatches on the tapped view id. Login and get-code taps first pass internet_Detection,
     * which shows a dialog and returns false when offline, so no request task is started in that
     * case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_google_trans: {
                Utils.openAppGoogleTrans(this);
            }
            break;
            case R.id.container_background: {
                visiblePopupChangeLanguage(View.GONE);
            }
            break;
            case R.id.container_language_en: {
                // changeLanguage restarts the activity, so the popup hide that follows acts on an
                // instance that is already finishing.
                changeLanguage("en");
                visiblePopupChangeLanguage(View.GONE);
            }
            break;
            case R.id.container_language_kh: {
                changeLanguage("kh");
                visiblePopupChangeLanguage(View.GONE);
            }
            break;
            case R.id.image_close: {
                visiblePopupChangeLanguage(View.GONE);
            }
            break;
            case R.id.btn_change_language: {
                visiblePopupChangeLanguage(View.VISIBLE);
            }
            break;
            case R.id.image_hot_announcement_close: {
                visiblePopupHotAnnouncement(View.GONE);
            }
            break;
            case R.id.btn_hot_announcement: {
                visiblePopupHotAnnouncement(View.VISIBLE);
            }
            break;
            // Sign-up opens on top without finishing Login, so Back from it returns to this form.
            case R.id.btn_sign_up: {
                Intent upPackage = new Intent(this, SignUp.class);
                startActivity(upPackage);
            }
            break;
            case R.id.btn_login: {
                if (internet_Detection()) {
                    doLogin();
                }
            }
            break;
            case R.id.btnGetCode: {
                if (internet_Detection()) {
                    // Get-code is refused only on an empty phone field; prefix checks run only for
                    // login, in doLogin.
                    if(editText_phone_number.getText().toString().equals("")){
                        Toast.makeText(this,"Please enter a valid phone number",Toast.LENGTH_SHORT).show();
                    }
                    else
                        doGetcode();
                }

            }
            break;
        }
    }

    /**
     * Back closes an open language popup instead of leaving. The announcement popup is not
     * checked, so pressing Back while it is open leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (container_change_language.getVisibility() == View.VISIBLE) {
            visiblePopupChangeLanguage(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing when the popup is already in the requested state, which prevents replaying the
     * slide. Showing slides it up from its own height into place; hiding closes the keyboard and
     * slides it down by its height, both over 200 ms. If the view has not been laid out yet,
     * getHeight is 0 and the change appears instantly.
     */
    private void visiblePopupChangeLanguage(int visibility) {
        if (container_change_language.getVisibility() != visibility) {
            TranslateAnimation translateAnimation;
            if (visibility == View.VISIBLE) {
                translateAnimation = new TranslateAnimation(0.0f, 0.0f, container_change_language.getHeight(), 0.0f);
            } else {
                hideKeyboard();
                translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, container_change_language.getHeight());
            }
            translateAnimation.setDuration(200);
            container_change_language.startAnimation(translateAnimation);
            container_change_language.setVisibility(visibility);
        }
    }

    /**
     * Refreshes the image for the current language on every call, even when the visibility does
     * not change, then animates like visiblePopupChangeLanguage. When called from onCreate the
     * view has not been measured yet, so the first show has no visible slide.
     */
    private void visiblePopupHotAnnouncement(int visibility) {
        setupHotAnnouncement();
        if (container_hot_announcement.getVisibility() != visibility) {
            TranslateAnimation translateAnimation;
            if (visibility == View.VISIBLE) {
                translateAnimation = new TranslateAnimation(0.0f, 0.0f, container_hot_announcement.getHeight(), 0.0f);
            } else {
                hideKeyboard();
                translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, container_hot_announcement.getHeight());
            }
            translateAnimation.setDuration(200);
            container_hot_announcement.startAnimation(translateAnimation);
            container_hot_announcement.setVisibility(visibility);
        }
    }

    /**
     * Stores the trimmed number in the static isdn before starting the request.
     */
    private void doGetcode() {
        try {
            hideKeyboard();
            isdn = editText_phone_number.getText().toString().trim();
            getCode(isdn);
        } catch(Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Starts a type 2 request, for which the task sends only the number, with empty serial and
     * token params.
     */
    private void getCode(String isdn){
        try {
            new CallWSAsynTask().execute("2", isdn);
        } catch(Exception ex){
            android.util.Log.e("Error: ", ex.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(this, "Login", "login", ex.toString());
        }
    }

    /**
     * Checks run in a fixed order: special characters in the password, then an empty number, then
     * CheckSIM.checkPrefix, then an empty password. The first failure shows its message and
     * focuses its field, and only input that passes all four reaches login. For example, an empty
     * number with a valid password shows required_information under the number and hides the
     * password notice.
     */
    private void doLogin() {
        try {
            hideKeyboard();
            isdn = editText_phone_number.getText().toString().trim();
            password = editText_passWord.getText().toString().trim();
            // An empty code field selects the password-only login in login; any text selects the
            // login-with-code request.
            code = editTxtGetCode.getText().toString().trim();

            new Utils();
            if (!Utils.checkSpecialCharacter(password)) {
                if (!isdn.equals("")) {
                    new CheckSIM();
                    // A rejected prefix shows invalid_isdn under the number and hides any password
                    // notice, so only one field's message is visible at a time.
                    if (CheckSIM.checkPrefix(isdn)) {
                        textView_phoneNumber_notify.setVisibility(View.GONE);
                        if (!password.equals("")) {
                            login(isdn, password);
                        } else {
                            textView_password_notify.setVisibility(View.VISIBLE);
                            editText_passWord.requestFocus();
                        }
                    } else {
                        textView_phoneNumber_notify.setText(getResources().getString(R.string.invalid_isdn));
                        textView_phoneNumber_notify.setVisibility(View.VISIBLE);
                        textView_password_notify.setVisibility(View.GONE);
                        editText_phone_number.requestFocus();
                    }
                } else {
                    textView_phoneNumber_notify.setText(getResources().getString(R.string.required_information));
                    textView_phoneNumber_notify.setVisibility(View.VISIBLE);
                    textView_password_notify.setVisibility(View.GONE);
                    editText_phone_number.requestFocus();
                }
            } else {
                AlertDialog.warningDialog(this, getString(R.string.error_special_char));
            }
        } catch(Exception ex){
            android.util.Log.e("Error: ", ex.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(this, "Login", "doLogin", ex.toString());
        }
    }

    public void showMessage(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Chooses the request type from the static code set by doLogin: empty gives type 3, anything
     * else gives type 1 with the code as the fourth parameter. If code has not been set yet, the
     * equals call throws and the exception is only logged.
     */
    public void login(String isdn, String password){
        try {
            new CallWSAsynTask().execute(code.equals("") ? "3" : "1", isdn, password, code);
        } catch(Exception ex){
            android.util.Log.e("Error: ", ex.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(this, "Login", "login", ex.toString());
        }
    }

    /**
     * Each instance runs one gateway request. The constructor runs on the creating thread, here
     * the UI thread, and shows a progress dialog. doInBackground returns an integer that encodes
     * both the request type and the outcome, and onPostExecute decodes it on the UI thread.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req;
        private ProgressDialog progress;
        public CallWSAsynTask() {
            // The client is created here and kept in a field, so the same req object holds the
            // response that onPostExecute reads its tags from.
            req = new RequestGatewayWS(act);
            progress = new ProgressDialog(act);
            progress.setCanceledOnTouchOutside(false);
            // Back can dismiss the dialog but a touch outside cannot; dismissing it does not
            // cancel the request, whose result is still handled.
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        /**
         * params[0] is the type, 1 to 3, and params[1] is the number; types 1 and 3 add the
         * password in params[2], and type 1 adds the code in params[3]. The result is the gateway
         * return value times the type: a return of 1 for type 3 gives 3. It stays 0 when there is
         * no connection or the call throws, and is minus the type for an unknown type, so 4 gives
         * -4.
         */
        @Override
        protected Integer doInBackground(String... params) {
            int flat = 0;
            boolean check_con = Utils.hasConnection(Login.this);
            if (check_con) {
                // All three request types use this one endpoint; only the method name passed to
                // sendRequestWSLog differs.
                String _url = "https://apigw.mobile-gateway.example/apigw?wsdl";
                int type = Integer.parseInt(params[0]);
                switch (type) {
                    case 1:
                        try {
                            //them param:
                            req.addParam("isdn", params[1]);
                            req.addParam("password", params[2]);
                            req.addParam("code", params[3]);
                            // The password in the request params is the plain value, while the log
                            // text passed as commandBody carries only the encrypted form.
                            String mPassword = PassTranformer.encrypt(params[2]); // cai nay la day encrypt password
                            String commandBody = "isdn: " + params[1] + "," + "password: " + mPassword + ","+ "code: " + params[3];

                            int errorCode = req.sendRequestWSLog(Login.this, _url, "doLoginByGetCode", "Login", token, "doInBackground", commandBody);
                            // Multiplying by 1 keeps the raw return, so onPostExecute's case 1 is
                            // reached only when that return is 1.
                            flat = errorCode * 1;
                        } catch (Exception ex) {
                            Log.e("Error: ", ex.toString());
                            SaveBugLog saveBugLog = new SaveBugLog();
                            saveBugLog.logBugByException(Login.this, "Login", "doInBackground", ex.toString());
                        }
                        break;

                    case 2:
                        try {
                            req.addParam("isdn", params[1]);
                            req.addParam("serial", "");
                            req.addParam("token","");
                            String commandBody = params[1];
                            // Passes the current static token, which is empty until a login in
                            // this process has succeeded.
                            int errorCode = req.sendRequestWSLog(Login.this, _url, "getCodeByIsdnCus", "Login", token, "doInBackground", commandBody);
                            // A return of 1 gives 2, which onPostExecute handles as a successful
                            // get-code request.
                            flat = errorCode * 2;
                        } catch (Exception ex) {
                            Log.e("Error: ", ex.toString());
                            SaveBugLog saveBugLog = new SaveBugLog();
                            saveBugLog.logBugByException(Login.this, "Login", "doInBackground", ex.toString());
                        }
                        break;

                    case 3:
                        try {
                            req.addParam("isdn", params[1]);
                            req.addParam("password", params[2]);
                            String mPassword = PassTranformer.encrypt(params[2]); // cai nay la day encrypt password
                            String commandBody = "isdn: " + params[1] + "," + "password: " + mPassword;
                            // The password login sends an empty token instead of the static one.
                            int errorCode = req.sendRequestWSLog(Login.this, _url, "doLoginRegInfoCus", "Login", "", "doInBackground", commandBody);
                            flat = errorCode * 3;
                        } catch (Exception ex) {
                            Log.e("Error: ", ex.toString());
                            SaveBugLog saveBugLog = new SaveBugLog();
                            saveBugLog.logBugByException(Login.this, "Login", "doInBackground", ex.toString());
                        }
                        break;

                    default:
                        // unknown request type: negative result
                        flat = type * -1;
                        break;
                }
            }
            return flat;
        }

        /**
         * The progress dialog is dismissed before any branch, so no path leaves it open. A
         * positive result means the gateway answered; it counts as success only when both the
         * gateway code and the error code are the string 0, and the result value then picks the
         * branch.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progress.dismiss();
            try{
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messCod = req.getMessageCode();
                    String errType = req.getErrorDecription();
                    GetServiceString getStringResoures = new GetServiceString();
                    // The raw message and description keys are turned into text by
                    // GetServiceString; a non-empty messageCode takes priority over the fixed key
                    // checks further down.
                    String messageCode = getStringResoures.getMessage(getApplicationContext(), messCod);
                    String errorDecription = getStringResoures.getMessage(getApplicationContext(), errType);
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("0")) {
                        switch (result) {
                            case 3:
                                // Case 3 is the password login. The token goes to the static field
                                // and the owner type to the SharedData singleton, where other code
                                // can read them.
                                token = req.getTagVal("token");
                                SharedData.getInstance().ownerType = req.getTagVal("ownerType");
                                String serial = req.getTagVal("serial");
                                String detectID = req.getTagVal("detectID");
                                String ownerCode = req.getTagVal("ownerCode");
                                String isLockSim = req.getTagVal("isLockScanSim");
                                // Boolean.valueOf yields true only for the text true, in any
                                // letter case; a missing tag gives false.
                                Boolean isAllowChangeSim = Boolean.valueOf(req.getTagVal("isAllowChangeSim"));

                                ProfileBean objProfile = new ProfileBean();
                                objProfile.setToken(token);
                                objProfile.setIsdn(editText_phone_number.getText().toString().trim());
                                objProfile.setPassword(editText_passWord.getText().toString().trim());
                                objProfile.setSerial(serial);
                                Profile accDB = new Profile(Login.this);
                                String codeDuoc = "";
                                if (!accDB.getAllProfileLst().isEmpty()) {
                                    ProfileBean profileBean = accDB.getAllProfileLst().get(0);
                                    codeDuoc = profileBean.getIsdn();
                                }

                                // Stored profiles are cleared and this login's profile is added,
                                // so onCreate pre-fills this number on the next launch.
                                accDB.deleteAllAccount();
                                accDB.addProfile(objProfile);

                                // Writes the number, detect id, owner type, owner code, lock flag
                                // and change-SIM flag to the private preferences file; commit
                                // writes synchronously, before the screen changes.
                                SharedPreferences preferences1 = getSharedPreferences("0", MODE_PRIVATE);
                                SharedPreferences.Editor edit = preferences1.edit();
                                edit.putString("1", editText_phone_number.getText().toString().trim());
                                edit.putString("DETECT_ID", detectID);
                                edit.putString("111", SharedData.getInstance().ownerType);
                                edit.putString("ownerCode", ownerCode);
                                edit.putString("isLockScanSim", isLockSim);
                                edit.putBoolean("allowchangesim", isAllowChangeSim);
                                edit.commit();

                                FirstUser firstUser = new FirstUser();
                                // An empty FirstUser file means the PIN choice has not been made
                                // yet; showConfirmSetupPin writes DONE to it.
                                String currUser = firstUser.readFromFile(getApplicationContext());


                                //Update Version
                                String resultXML = RequestGatewayWS.parseXMLToOriginal(req.getResultXML());
                                DebugLog.d(resultXML);
                                String notificationMessageEn = RequestGatewayWS.parseXMLToVal(resultXML, "notificationMessageEn");
                                String notificationMessageKhm = RequestGatewayWS.parseXMLToVal(resultXML, "notificationMessageKhm");
                                String strVersionCode = req.getTagVal("v_android");
                                boolean isUpdate = false;
                                // The version check runs only when the response carries v_android;
                                // without it, isUpdate stays false and the flow moves on.
                                if (strVersionCode != null && !strVersionCode.equals("")) {
                                    String currVersion = checkVersion();
                                    isUpdate = checkUpdateVersion(currVersion, strVersionCode);
                                }
                                // An update prompt replaces navigation: showUpdateVersion has only
                                // the update button, so the user does not reach MainActivity from
                                // here. Otherwise a returning user goes to MainActivity and a
                                // first-time user gets the PIN prompt.
                                if(isUpdate){
                                    String message = "";
                                    if(getLangauge().equals("kh")){
                                        message = req.getTagVal("v_android_des_kh"); //Tieng khmer
                                    } else {
                                        message = req.getTagVal("v_android_des_en");
                                    }
                                    showUpdateVersion(message);
                                } else {
                                    if (!currUser.equals("")) {
                                        // finish removes Login from the back stack, so Back from
                                        // MainActivity does not return to the form.
                                        MainActivity.startActivity(Login.this, notificationMessageEn, notificationMessageKhm);
                                        finish();
                                    } else {
                                        showConfirmSetupPin(notificationMessageEn, notificationMessageKhm);
                                    }
                                }

                                break;

                            case 2:
                                // Case 2 is the get-code request. Success only shows a toast; no
                                // value is read from the response here.
                                Toast.makeText(Login.this, R.string.error_Decription, Toast.LENGTH_SHORT).show();
                                break;

                            case 1:
                                // Case 1 is the login with a code. It stores the same data as case
                                // 3 but routes differently below.
                                token = req.getTagVal("token");
                                SharedData.getInstance().ownerType = req.getTagVal("ownerType");
                                String serial2 = req.getTagVal("serial");
                                String detectID2 = req.getTagVal("detectID");
                                String ownerCode2 = req.getTagVal("ownerCode");
                                String isLockSim2 = req.getTagVal("isLockScanSim");
                                Boolean isAllowChangeSim2 = Boolean.valueOf(req.getTagVal("isAllowChangeSim"));

                                ProfileBean objProfile3 = new ProfileBean();
                                objProfile3.setToken(token);
                                objProfile3.setIsdn(editText_phone_number.getText().toString().trim());
                                objProfile3.setPassword(editText_passWord.getText().toString().trim());
                                objProfile3.setSerial(serial2);
                                Profile accDB3 = new Profile(Login.this);
                                // codeDuoc3 keeps the number of the profile stored before this
                                // login; it has to be read before deleteAllAccount clears the
                                // profiles below.
                                String codeDuoc3 = "";
                                if (!accDB3.getAllProfileLst().isEmpty()) {
                                    ProfileBean profileBean1 = accDB3.getAllProfileLst().get(0);
                                    codeDuoc3 = profileBean1.getIsdn();
                                }

                                accDB3.deleteAllAccount();
                                accDB3.addProfile(objProfile3);

                                SharedPreferences preferences3 = getSharedPreferences("0", MODE_PRIVATE);
                                SharedPreferences.Editor edit3 = preferences3.edit();
                                edit3.putString("1", editText_phone_number.getText().toString().trim());
                                edit3.putString("DETECT_ID", detectID2);
                                edit3.putString("111", SharedData.getInstance().ownerType);
                                edit3.putString("ownerCode", ownerCode2);
                                edit3.putString("isLockScanSim", isLockSim2);
                                edit3.putBoolean("allowchangesim", isAllowChangeSim2);
                                edit3.commit();

                                FirstUser firstUser3= new FirstUser();
                                String currUser3 = firstUser3.readFromFile(getApplicationContext());


                                //Update Version
                                String resultXML2 = RequestGatewayWS.parseXMLToOriginal(req.getResultXML());
                                DebugLog.d(resultXML2);
                                String notificationMessageEn2 = RequestGatewayWS.parseXMLToVal(resultXML2, "notificationMessageEn");
                                String notificationMessageKhm2 = RequestGatewayWS.parseXMLToVal(resultXML2, "notificationMessageKhm");

                                // Routing for case 1: a returning user who typed the same number
                                // as the previously stored profile gets the version check, a
                                // first-time user gets the PIN prompt, and a returning user with a
                                // different number goes straight to MainActivity with no version
                                // check. For example, a matching number, FirstUser set to DONE and
                                // a higher server version show the update dialog.
                                if (!currUser3.equals("") && editText_phone_number.getText().toString().equals(codeDuoc3)) {
                                    String strVersionCode2 = req.getTagVal("v_android");
                                    if (strVersionCode2 != null && !strVersionCode2.equals("")) {
                                        String currVersion = checkVersion();
                                        boolean isUpdate3 = checkUpdateVersion(currVersion, strVersionCode2);

                                        if(isUpdate3){
                                            String message = "";
                                            if(getLangauge().equals("kh")){
                                                message = req.getTagVal("v_android_des_kh"); //Tieng khmer
                                            }
                                            else message = req.getTagVal("v_android_des_en");
                                            showUpdateVersion(message);
                                        }else {
                                            MainActivity.startActivity(Login.this, notificationMessageEn2, notificationMessageKhm2);
                                            finish();
                                        }
                                    }else {
                                        MainActivity.startActivity(Login.this, notificationMessageEn2, notificationMessageKhm2);
                                        finish();
                                    }

                                } else if (currUser3.equals("")) {
                                    showConfirmSetupPin(notificationMessageEn2, notificationMessageKhm2);
                                } else {
                                    MainActivity.startActivity(Login.this, notificationMessageEn2, notificationMessageKhm2);
                                    finish();
                                }

                                break;
                        }
                    } else if(messageCode != null && !messageCode.isEmpty()){
                        if("3".equals(errorCode)){
                            AlertDialog.warningDialog(Login.this, messageCode);
                        } else {
                            AlertDialog.warningDialog(Login.this, messageCode);
                        }
                    } else{
                        // Without a mapped message, only these three code-related keys produce a
                        // dialog; any other key shows nothing beyond the closed progress dialog.
                        if(messCod.equals("error.not.exists.code")){
                            AlertDialog.infoDialog(Login.this, getString(R.string.error_not_exists_code));
                        }
                        if(messCod.equals("error.invalid.code")){
                            AlertDialog.infoDialog(Login.this, getString(R.string.error_invalid_code));
                        }
                        if(messCod.equals("error.expire.code")){
                            AlertDialog.infoDialog(Login.this, getString(R.string.error_expire_code));
                        }

                    }
                } else if (result == 0){
                    // Zero means there was no connection at the start, or doInBackground threw
                    // before setting a result.
                    AlertDialog.infoDialog(Login.this, getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.infoDialog(Login.this, getString(R.string.error_call_webservice));
                }
            }catch (Exception ex){
                android.util.Log.e("Error: ", ex.toString());
                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugByException(Login.this, "Login", "onPostExecute", ex.toString());
            }

        }
    }

    /**
     * Returns true only when ConnectionDetector reports a connection. When offline, it shows at
     * most one non-cancelable dialog at a time and returns false; it also returns false if the
     * check throws.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                if (!isOnDailog) {
                    new LovelyStandardDialog(Login.this, R.style.TintTheme)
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
                    // Set right after show, so later calls skip the dialog until OK is pressed.
                    isOnDailog = true;
                }
                return false;
            } else
                return true;
        } catch (Exception ex) {
            android.util.Log.e("Error: ", ex.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(this, "Login", "internet_Detection", ex.toString());
        }
        return false;
    }

    /**
     * Restarts the screen when the saved language differs from the one this instance was built
     * with, then rechecks connectivity, so the offline dialog can appear on every return to this
     * screen while offline.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String currentLang = new SetupLanguage().readFromFile(getApplicationContext());
        if (!currentLang.equals(currentLanguage)) {
            restartActivity();
        }
        internet_Detection();
    }

    /**
     * Any stored account in AccountDB sends the user to the Pin screen and finishes this one.
     */
    public void checkDisplay(){
        AccountDB database = new AccountDB(getApplicationContext());
        if(!database.getAccountLst().isEmpty()){
            startActivity(new Intent(getApplicationContext(), Pin.class));
            finish();
        }
    }

    /**
     * Both buttons write DONE to the FirstUser file, so later logins skip this prompt. Setup opens
     * Pin with the typed number, the password and the notification texts; skip opens MainActivity
     * with the texts. Either one finishes Login.
     */
    public void showConfirmSetupPin(final String notificationMessageEn, final String notificationMessageKhm){
        new LovelyStandardDialog(Login.this, R.style.TintTheme)
                .setTopColorRes(R.color.main_darker_color)
                .setIcon(R.drawable.ic_action_about)
                .setCancelable(false)
                .setTitle(R.string.notification)
                .setMessage(R.string.confirm_set_up_pin)
                .setPositiveButton(R.string.setup, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirstUser firstUser = new FirstUser();
                        // Written before navigating, so the choice is remembered even if the next
                        // screen is left at once.
                        firstUser.writeToFile(getApplication(),"DONE");
                        Pin.startActivity(Login.this, editText_phone_number.getText().toString(),
                                editText_passWord.getText().toString(), notificationMessageEn, notificationMessageKhm);
                        finish();
                    }
                })
                .setNegativeButton(R.string.skip, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirstUser firstUser = new FirstUser();
                        firstUser.writeToFile(getApplication(),"DONE");
                        MainActivity.startActivity(Login.this, notificationMessageEn, notificationMessageKhm);
                        finish();

                    }
                })
                .show();
    }

    /**
     * The dialog cannot be cancelled and has only the update button, which opens the app's store
     * page and finishes Login.
     */
    public void showUpdateVersion(String message){
        new LovelyStandardDialog(Login.this, R.style.TintTheme)
                .setTopColorRes(R.color.main_darker_color)
                .setIcon(R.drawable.ic_action_about)
                .setCancelable(false)
                .setTitle(R.string.version_update)
                .setMessage(message)
                .setPositiveButton(R.string.update_version, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.alnerix.mdealer"));
                        startActivity(intent);
                        finish();

                    }
                })
                .show();
    }

    /**
     * Needs a focused view for its window token; with no focus, nothing happens.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if(view != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns the saved code, or an empty string if reading fails; callers treat that as English
     * because they match only kh.
     */
    public String getLangauge(){
        try {
            SetupLanguage setupLanguage = new SetupLanguage();
            String lg = setupLanguage.readFromFile(getApplicationContext());
            return lg;
        } catch (Exception ex){
            android.util.Log.e("error: ", ex.toString());
            return "";
        }
    }

    /**
     * Returns the installed versionName, or an empty string if the lookup fails; an empty string
     * later splits into one part that parses to 0, so any newer major version triggers an update.
     */
    public String checkVersion(){
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception ex){

        }
        return version;
    }

    /**
     * Compares dot-separated versions part by part as integers, up to three parts, and returns
     * true only if the new version is higher at the first part that differs. Current 1.2.3 against
     * new 1.3.0: the majors are equal and minor 3 is above 2, so true. Current 1.2 against new
     * 1.2.5: major and minor are equal but the current version lacks a third part, so false.
     */
    public boolean checkUpdateVersion(String currVersion, String newVersion){
        String[] parts = currVersion.split("\\.");
        String[] partsNew = newVersion.split("\\.");
        int sizeCurrVer = parts.length;
        int sizeNewVer = partsNew.length;
        boolean isUpdate = false;
        if(parts != null && partsNew != null && sizeCurrVer >= 1 && sizeNewVer >= 1){
            String currMajor = parts[0];
            String newMajor = partsNew[0];
            if(parseStringToInt(newMajor).equals(parseStringToInt(currMajor))){
                // When either side has fewer parts than the level being compared, the versions
                // count as equal and no update is reported.
                if(sizeCurrVer >= 2 && sizeNewVer >= 2){
                    String currMinor = parts[1];
                    String newMinor = partsNew[1];
                    if(parseStringToInt(newMinor).equals(parseStringToInt(currMinor))){
                        if(sizeCurrVer >= 3 && sizeNewVer >= 3){
                            String currBuild = parts[2];
                            String newBuild = partsNew[2];
                            if(parseStringToInt(newBuild).equals(parseStringToInt(currBuild))) isUpdate = false;
                            else if(parseStringToInt(newBuild) > parseStringToInt(currBuild)){
                                isUpdate = true;
                            }
                        }
                    }  else if(parseStringToInt(newMinor) > parseStringToInt(currMinor)){
                        isUpdate = true;
                    }
                }
            } else if(parseStringToInt(newMajor) > parseStringToInt(currMajor)){
                isUpdate = true;
            }
        }
        return isUpdate;
    }

    /**
     * Text that does not parse, including an empty string or null, gives 0 after logging, so 1.a
     * compares like 1.0.
     */
    public Integer parseStringToInt(String value){
        int myNum = 0;
        try {
            myNum = Integer.parseInt(value);
        } catch(NumberFormatException nfe) {
            android.util.Log.e("error: ", nfe.toString());
        }
        return myNum;
    }
}
