/*
 * Runs a four-digit PIN keypad in one of four modes picked from the launch intent: unlock (the
 * default), set a new PIN (entry, then confirmation), remove the PIN (enter the old one), and
 * change it (remove, then set). Each digit press appends the button's tag to pinCode and fills one
 * dot. The fourth press calls validate, which branches on the isSetPin and deactivate flags in
 * that order. In unlock mode a match starts CallWSAsynTask, which logs in with the stored profile,
 * saves the returned token and settings, and then opens MainActivity or an update prompt. A miss
 * adds to a wrong-attempt counter kept in shared preferences.
 */
package com.alnerix.mdealer.pin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnerix.mdealer.BO.ProfileBean;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.database.Account;
import com.alnerix.mdealer.database.AccountDB;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.forgottenPin.ForgottenPin;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.DebugLog;
import com.alnerix.mdealer.utils.GetDateTime;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.writeFile.SetupLanguage;
import com.alnerix.ws.RequestGatewayWS;
import com.viettel.security.PassTranformer;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.List;

public class Pin extends Activity implements OnClickListener {

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy. CallWSAsynTask
     * builds its gateway request and progress dialog from it when its fields are initialised.
     */
    public static Activity act;

    private Button btn_cancel, btn_delete, pin_0, pin_1, pin_2, pin_3, pin_4, pin_5, pin_6, pin_7, pin_8, pin_9, btn_forgotten_pin;
    private ImageView pin_image_1, pin_image_2, pin_image_3, pin_image_4;
    private ConstraintLayout container_hot_announcement;
    private ImageView image_hot_announcement_close, image_hot_announcement;

    /**
     * Number of digits entered in the current attempt, from 0 to 4. It drops back to 0 right after
     * the fourth digit is validated, and the delete button lowers it.
     */
    private int click_count = 0;
    /**
     * Digit tags joined in press order; its length stays equal to click_count between presses.
     */
    private String pinCode = "";
    /**
     * In set mode this is false while the first entry is awaited, and true once tempSetPinCode
     * holds that entry and the next four digits must match it.
     */
    private boolean isConfirmPinCode = false;
    /**
     * Set by setNewPin. validate tests it before deactivate, so in change mode the set branch
     * takes over once the old PIN has been removed.
     */
    private boolean isSetPin = false;
    private String tempSetPinCode = "";
    /**
     * Set by deactivatePin for both the remove and the change modes; changePin tells the two apart
     * after the old PIN matches.
     */
    private boolean deactivate = false;
    private boolean changePin = false;
    int wrongCount = 0;
    /**
     * Copy of the persisted wrong-attempt count, as updated on the latest miss.
     */
    int wrongTimes = 0;

    private static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 200;
    private static final String WRONG_TIMES = "wrongTimes";

    private TextView textView_title, textView_message;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Guards against stacking a second no-internet dialog while one is open; the dialog's OK
     * button clears it.
     */
    boolean isOnDailog = false;

    /**
     * Profile credentials copied when a new PIN is saved, encrypted with PassTranformer when
     * non-empty before they go into the Account row.
     */
    private String tempUsername;
    private String tempPassword;

    @Override
    protected void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pin);
        cd = new ConnectionDetector(getApplicationContext());

        // Published before any listener can fire, so a login task started by a digit press finds
        // this instance.
        act = Pin.this;

        pin_1 = (Button) findViewById(R.id.pin_1);
        pin_1.setOnClickListener(this);

        pin_2 = (Button) findViewById(R.id.pin_2);
        pin_2.setOnClickListener(this);

        pin_3 = (Button) findViewById(R.id.pin_3);
        pin_3.setOnClickListener(this);

        pin_4 = (Button) findViewById(R.id.pin_4);
        pin_4.setOnClickListener(this);

        pin_5 = (Button) findViewById(R.id.pin_5);
        pin_5.setOnClickListener(this);

        pin_6 = (Button) findViewById(R.id.pin_6);
        pin_6.setOnClickListener(this);

        pin_7 = (Button) findViewById(R.id.pin_7);
        pin_7.setOnClickListener(this);

        pin_8 = (Button) findViewById(R.id.pin_8);
        pin_8.setOnClickListener(this);

        pin_9 = (Button) findViewById(R.id.pin_9);
        pin_9.setOnClickListener(this);

        pin_0 = (Button) findViewById(R.id.pin_0);
        pin_0.setOnClickListener(this);

        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel label is blank in unlock mode and set to the cancel text only by
                // setNewPin and deactivatePin, so this button acts only in the set, remove and
                // change modes. It forwards any notification extras to MainActivity without
                // finishing this screen.
                if (!btn_cancel.getText().equals("")) {
                    Intent intent = getIntent();
                    String NotificationMessageEn = null;
                    String NotificationMessageKhm = null;

                    if (intent != null) {
                        if (intent.hasExtra("NotificationMessageEn")) {
                            NotificationMessageEn = intent.getStringExtra("NotificationMessageEn");
                        }
                        if (intent.hasExtra("NotificationMessageKhm")) {
                            NotificationMessageKhm = intent.getStringExtra("NotificationMessageKhm");
                        }
                    }

                    MainActivity.startActivity(Pin.this, NotificationMessageEn, NotificationMessageKhm);
                }
            }
        });
        // Starts blank, which both disables the cancel action and makes onBackPressed close the
        // whole task.
        btn_cancel.setText("");

        btn_forgotten_pin = (Button) findViewById(R.id.btn_forgotten_pin);
        btn_forgotten_pin.setVisibility(View.VISIBLE);
        btn_forgotten_pin.setEnabled(true);
        btn_forgotten_pin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmForgetPin();
            }
        });

        pin_image_1 = (ImageView) findViewById(R.id.pin_image_1);
        pin_image_2 = (ImageView) findViewById(R.id.pin_image_2);
        pin_image_3 = (ImageView) findViewById(R.id.pin_image_3);
        pin_image_4 = (ImageView) findViewById(R.id.pin_image_4);
        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_message = (TextView)findViewById(R.id.textView_message);
        container_hot_announcement = (ConstraintLayout) findViewById(R.id.container_hot_announcement);
        image_hot_announcement_close = (ImageView) findViewById(R.id.image_hot_announcement_close);
        image_hot_announcement = (ImageView) findViewById(R.id.image_hot_announcement);
        image_hot_announcement_close.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {

            // The first matching extra wins. Change mode reuses the remove flow and also sets
            // changePin, so a correct old PIN leads on into setNewPin. With none of these extras,
            // the unlock mode slides in the announcement popup.
            if (intent.getStringExtra("activate pin") != null) {
                setNewPin();
            } else if (intent.getStringExtra("deactivate pin") != null) {
                deactivatePin();
            } else if (intent.getStringExtra("change pin") != null) {
                deactivatePin();
                changePin = true;
            } else {
                visiblePopupHotAnnouncement(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points here, so a newer Pin instance created before this one
        // is destroyed keeps its reference.
        if (act == this) {
            act = null;
        }
        super.onDestroy();
    }

    /**
     * Refreshes the image, then slides the container up from its own height or down by it over 200
     * ms; with a height of 300 px, showing it animates the offset from 300 to 0. The call does
     * nothing when the view is already in the requested state, so repeated calls don't replay the
     * animation.
     */
    private void visiblePopupHotAnnouncement(int visible) {
        setupHotAnnouncement();
        if (container_hot_announcement.getVisibility() != visible) {
            TranslateAnimation animation = null;
            if (visible == View.VISIBLE) {
                animation = new TranslateAnimation(0.0f, 0.0f, container_hot_announcement.getHeight(), 0.0f);
            } else {
                animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, container_hot_announcement.getHeight());
            }
            animation.setDuration(200);
            container_hot_announcement.startAnimation(animation);
            container_hot_announcement.setVisibility(visible);
        }
    }

    /**
     * Picks the Khmer drawable when the saved language reads "kh" and the English one otherwise.
     * Any exception during the read is logged to the bug log, and the current image is left
     * unchanged.
     */
    public void setupHotAnnouncement() {

        try {
            SetupLanguage sl = new SetupLanguage();
            String language = sl.readFromFile(getApplicationContext());
            int resId;
            if(language.equals("kh")){
                resId = R.drawable.hot_announement_kh;
            }
            else{
                resId = R.drawable.hot_announement_en;
            }
            image_hot_announcement.setImageResource(resId);
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            new SaveBugLog().logBugByException(this, "Pin", "setupHotAnnouncement", ex.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks connectivity on every resume, so a no-internet dialog can appear before any PIN
        // is typed.
        internet_Detection();
        // Dots are reset only when no digits are pending, so returning mid-entry keeps the filled
        // dots that match pinCode.
        if (click_count == 0) {
            setImageToDefault();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        // The hot announcement and its close button share this handler with the keypad, so they
        // are matched first. The delete button is handled by the last branch, and every other view
        // counts as a digit.
        if (v.getId() == R.id.btn_hot_announcement) {
            visiblePopupHotAnnouncement(View.VISIBLE);
        } else if (v.getId() == R.id.image_hot_announcement_close) {
            visiblePopupHotAnnouncement(View.GONE);
        } else if (v.getId() != R.id.btn_delete) {
            if (click_count == 0) {
                setImageToDefault();
            }
            // click_count is never negative here, so each digit press both counts and appends its
            // tag before the matching dot is filled.
            if (click_count >= 0) {
                click_count++;
                checkPin(v.getId());
            }

            switch (click_count) {
                case 1:
                    pin_image_1.setImageResource(R.drawable.pin_inserted_icon);
                    break;
                case 2:
                    pin_image_2.setImageResource(R.drawable.pin_inserted_icon);
                    break;
                case 3:
                    pin_image_3.setImageResource(R.drawable.pin_inserted_icon);
                    break;
                // The fourth digit triggers validation, and the counters are reset afterwards. So
                // whatever validate shows, the next press starts a new four-digit attempt.
                case 4:
                    pin_image_4.setImageResource(R.drawable.pin_inserted_icon);
                    validate(pinCode);
                    click_count = 0;
                    pinCode = "";
                    break;
                default:
                    break;
            }

        } else {
            // Delete works from pinCode's length rather than click_count. For example, with
            // pinCode "123", dot 3 is cleared, click_count becomes 2 and pinCode becomes "12".
            if (pinCode.length() > 0) {
                switch (pinCode.length()) {
                    case 4:
                        pin_image_4.setImageResource(R.drawable.pin_defualt_icon);
                        click_count = 3;
                        break;
                    case 3:
                        pin_image_3.setImageResource(R.drawable.pin_defualt_icon);
                        click_count = 2;
                        break;
                    case 2:
                        pin_image_2.setImageResource(R.drawable.pin_defualt_icon);
                        click_count = 1;
                        break;
                    case 1:
                        pin_image_1.setImageResource(R.drawable.pin_defualt_icon);
                        click_count = 0;
                        break;
                    default:
                        break;
                }

                // The last digit is removed by clearing the string outright, and the other cases
                // trim one character from the end.
                if (click_count == 0) {
                    pinCode = "";
                } else {
                    pinCode = pinCode.substring(0, pinCode.length() - 1);
                }
            }
        }
    }

    /**
     * The digit value comes from each button's layout tag, not from its id. An id outside the ten
     * digits appends nothing. The method always returns true, and onClick ignores the result.
     */
    public boolean checkPin(int code) {
        switch (code) {
            case R.id.pin_0:
                pinCode += pin_0.getTag();
                break;
            case R.id.pin_1:
                pinCode += pin_1.getTag();
                break;
            case R.id.pin_2:
                pinCode += pin_2.getTag();
                break;
            case R.id.pin_3:
                pinCode += pin_3.getTag();
                break;
            case R.id.pin_4:
                pinCode += pin_4.getTag();
                break;
            case R.id.pin_5:
                pinCode += pin_5.getTag();
                break;
            case R.id.pin_6:
                pinCode += pin_6.getTag();
                break;
            case R.id.pin_7:
                pinCode += pin_7.getTag();
                break;
            case R.id.pin_8:
                pinCode += pin_8.getTag();
                break;
            case R.id.pin_9:
                pinCode += pin_9.getTag();
                break;
        }

        return true;
    }

    /**
     * Handles a complete four-digit entry in one of three modes, checked in order: set or confirm
     * a new PIN, remove the stored PIN, or unlock. Each mode's exceptions are logged, shown as a
     * toast, and the dots are reset.
     */
    public void validate(String pinCode) {
        String pinCodeDB;
        // Keeps the entered value under a second name for comparison with the decrypted stored
        // PIN.
        String pinCodeDeactive = pinCode;
        if (isSetPin) {
            try {
                // The first entry is only remembered; setNewPin then switches the title to the
                // confirm prompt and clears the dots.
                if (!isConfirmPinCode) {
                    tempSetPinCode = pinCode;
                    isConfirmPinCode = true;
                    setNewPin();
                } else {
                    if (pinCode.equals(tempSetPinCode)) {
                        // Only an encrypted PIN is stored, and the credentials of the first
                        // profile row go with it.
                        pinCodeDB = PassTranformer.encrypt(pinCode);

                        Profile profile = new Profile(getApplicationContext());
                        // With no profile rows, get(0) throws, and the catch below turns that into
                        // a toast.
                        tempUsername = profile.getAllProfileLst().get(0).getIsdn();
                        tempPassword = profile.getAllProfileLst().get(0).getPassword();

                        if (tempUsername != null && !tempUsername.equals("")) {
                            tempUsername = PassTranformer.encrypt(tempUsername);
                        }
                        if (tempPassword != null && !tempPassword.equals("")) {
                            tempPassword = PassTranformer.encrypt(tempPassword);
                        }

                        GetDateTime date = new GetDateTime();
                        String currentDate = date.getDate();
                        // The Account row gets the encrypted credentials, the encrypted PIN, the
                        // flag 1 and today's date from GetDateTime.
                        Account acc = new Account(tempUsername, tempPassword, pinCodeDB, 1, currentDate);
                        AccountDB accountDB = new AccountDB(getApplicationContext());
                        accountDB.addAccount(acc);
                        // A fresh PIN starts with no wrong attempts counted.
                        getSharedPreferences("0", MODE_PRIVATE).edit().remove(WRONG_TIMES).commit();

                        Intent intent = getIntent();
                        String NotificationMessageEn = null;
                        String NotificationMessageKhm = null;

                        if (intent != null) {
                            if (intent.hasExtra("NotificationMessageEn")) {
                                NotificationMessageEn = intent.getStringExtra("NotificationMessageEn");
                            }
                            if (intent.hasExtra("NotificationMessageKhm")) {
                                NotificationMessageKhm = intent.getStringExtra("NotificationMessageKhm");
                            }
                        }

                        MainActivity.startActivity(Pin.this, NotificationMessageEn, NotificationMessageKhm);

                        finish();
                    } else {
                        // On a mismatch isConfirmPinCode stays true, so the next four digits are
                        // compared again with the first entry rather than starting over.
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                        setImageToDefault();
                    }
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(this, "Pin", "validate", ex.toString());
                showMessage(ex.toString());
                setImageToDefault();
            }

        } else if (deactivate) {
            try {
                List<Account> listAccount = new ArrayList<Account>();
                AccountDB accountDB = new AccountDB(getApplicationContext());

                // The old PIN is checked only when the stored value decrypts to a non-empty
                // string.
                pinCodeDB = PassTranformer.decrypt(accountDB.getPin());
                if (pinCodeDB != null && !pinCodeDB.equals("")) {

                    if (pinCodeDB.equals(pinCodeDeactive)) {
                        listAccount = accountDB.getAccountLst();
                        if (listAccount.isEmpty()) {
                        } else {
                            // Removes the PIN from the first account row by its id; with no rows
                            // there is nothing to change.
                            accountDB.deactivatePin(listAccount.get(0).getId());
                        }

                        // In remove mode the screen closes. In change mode the dots are cleared
                        // and setNewPin runs with isConfirmPinCode still false, so the next entry
                        // becomes the first entry of the new PIN.
                        if (!changePin) {
                            finish();
                        } else {
                            setImageToDefault();
                            setNewPin();
                        }
                    } else {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                        setImageToDefault();
                    }
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(this, "Pin", "validate", ex.toString());
                showMessage(ex.toString());
                setImageToDefault();
            }
        } else {
            AccountDB accountDB = new AccountDB(getApplicationContext());
            pinCodeDB = accountDB.getPin();
            try {
                // The stored value is decrypted only when non-empty; an empty stored PIN is
                // compared as it is.
                if (!pinCodeDB.equals("")) {
                    pinCodeDB = PassTranformer.decrypt(pinCodeDB);

                }

                if (pinCodeDeactive.equals(pinCodeDB)) {
                    // A correct PIN clears the counter right away, whether or not the login that
                    // follows succeeds.
                    getSharedPreferences("0", MODE_PRIVATE).edit().remove(WRONG_TIMES).commit();
                    // Login starts only when online. Otherwise internet_Detection shows its dialog
                    // and the entry ends there.
                    if (internet_Detection()) {
                        Profile profile = new Profile(getApplicationContext());
                        String username = profile.getAllProfileLst().get(0).getIsdn();
                        String password = profile.getAllProfileLst().get(0).getPassword();

                        // Task arguments are the request type "1", the stored ISDN, the stored
                        // password and the entered PIN, read by position in doInBackground.
                        new CallWSAsynTask().execute("1", username, password, pinCode);
                    }
                } else {
                    // Wrong PINs are counted across starts until the right one is entered; the
                    // fifth in a row removes the PIN, so only the password logs in then.
                    SharedPreferences settings = getSharedPreferences("0", MODE_PRIVATE);
                    // Worked example: after four earlier misses the stored value is 4, so this
                    // miss makes 5, passes the > 4 test, and deletes every account row. The
                    // counter itself is not cleared here, so any later miss also passes that test.
                    wrongTimes = settings.getInt(WRONG_TIMES, 0) + 1;
                    settings.edit().putInt(WRONG_TIMES, wrongTimes).commit();
                    textView_message.setVisibility(View.VISIBLE);
                    if (wrongTimes > 4) {
                        accountDB.deleteAllAccount();
                        textView_title.setText(getString(R.string.wrong_pin_over_5_times));
                        textView_message.setText(getString(R.string.pls_input_right_pin));
                        showWrongPinDialog();
                    }
                    else{
                        textView_title.setText(getString(R.string.wrong_pin));
                        textView_message.setText(getString(R.string.pls_input_right_pin));
                    }
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                    setImageToDefault();
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(this, "Pin", "validate", ex.toString());
                showMessage(ex.toString());
                setImageToDefault();
            }
        }

    }

    /**
     * The dialog can't be dismissed by back or an outside tap. OK opens ForgottenPin on top of
     * this screen without finishing it.
     */
    public void showWrongPinDialog() {
        LovelyStandardDialog dialog = new LovelyStandardDialog(Pin.this, R.style.TintTheme);
        dialog.setTopColorRes(R.color.main_darker_color);
        dialog.setIcon(R.drawable.ic_action_about);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.notification);
        dialog.setMessage(R.string.wrong_pin_over_5_times);
        dialog.setPositiveButton(R.string.ok, new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ForgottenPin.class));
            }
        });

        // show it
        dialog.show();
    }

    public void showMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns the ten digit buttons and delete on or off together. The cancel and forgotten-PIN
     * buttons keep their state.
     */
    public void enablePinClick(boolean enable) {
        if (enable == true) {
            pin_1.setEnabled(true);
            pin_2.setEnabled(true);
            pin_3.setEnabled(true);
            pin_4.setEnabled(true);
            pin_5.setEnabled(true);
            pin_6.setEnabled(true);
            pin_7.setEnabled(true);
            pin_8.setEnabled(true);
            pin_9.setEnabled(true);
            pin_0.setEnabled(true);

            btn_delete.setEnabled(true);
        } else {
            pin_1.setEnabled(false);
            pin_2.setEnabled(false);
            pin_3.setEnabled(false);
            pin_4.setEnabled(false);
            pin_5.setEnabled(false);
            pin_6.setEnabled(false);
            pin_7.setEnabled(false);
            pin_8.setEnabled(false);
            pin_9.setEnabled(false);
            pin_0.setEnabled(false);

            btn_delete.setEnabled(false);
        }
    }

    /**
     * The first call shows the set-new-PIN title. A call after the first entry shows the confirm
     * title and clears the dots. Both give the cancel button its label, which turns on its
     * listener, and hide the forgotten-PIN button.
     */
    public void setNewPin() {
        if (!isConfirmPinCode) {
            textView_title.setText(getString(R.string.set_new_pin));
            btn_cancel.setText(getString(R.string.cancel));
            btn_forgotten_pin.setVisibility(View.GONE);
            btn_forgotten_pin.setEnabled(false);
        } else {
            textView_title.setText(getString(R.string.confirm_pin));
            btn_cancel.setText(getString(R.string.cancel));
            btn_forgotten_pin.setVisibility(View.GONE);
            btn_forgotten_pin.setEnabled(false);
            setImageToDefault();
        }
        // Once set, this flag stays true for the life of the activity, so every later entry goes
        // to the set branch of validate.
        isSetPin = true;
    }

    /**
     * Prepares the screen for the old PIN. validate then compares against the stored PIN instead
     * of counting misses.
     */
    public void deactivatePin() {
        textView_title.setText(getString(R.string.enter_old_pin));
        btn_cancel.setText(getString(R.string.cancel));
        btn_forgotten_pin.setVisibility(View.GONE);
        btn_forgotten_pin.setEnabled(false);
        deactivate = true;
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first. In unlock mode, where the cancel label is blank,
        // finishAffinity also finishes the activities below it in the task instead of showing
        // them.
        super.onBackPressed();

        if (btn_cancel.getText().equals("")) {
            finishAffinity(); //Close all activity
        }
    }

    /**
     * Resets only the four dots. pinCode and click_count are left for the caller to manage.
     */
    public void setImageToDefault() {
        pin_image_1.setImageResource(R.drawable.pin_defualt_icon);
        pin_image_2.setImageResource(R.drawable.pin_defualt_icon);
        pin_image_3.setImageResource(R.drawable.pin_defualt_icon);
        pin_image_4.setImageResource(R.drawable.pin_defualt_icon);
    }

    /**
     * Returns "" when reading fails, which the caller treats as not "kh", so English texts are
     * chosen.
     */
    public String getLangauge() {
        String language = "";
        try {
            SetupLanguage sl = new SetupLanguage();
            language = sl.readFromFile(getApplicationContext());
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
        return language;
    }

    /**
     * Unparsable text gives 0, so "1a" compares as 0. The boxed result is compared with equals for
     * equality and unboxed for the > tests.
     */
    public Integer parseStringToInt(String intString) {
        int result = 0;
        try {
            result = Integer.parseInt(intString);
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
        return result;
    }

    /**
     * Returns the installed versionName, or "" when the package lookup throws.
     */
    public String checkVersion() {
        String version = "";
        try {

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception ex) {
        }
        return version;
    }

    /**
     * Returns true only when the server version is newer. It compares major, then minor, then
     * revision numerically. Each level is reached only when the one above is equal and both
     * strings have that part; otherwise the result is false. Device "1.2.3" and server "1.3" give
     * true, since 3 > 2. Device "1.2" and server "1.2.5" give false, because the device string has
     * no revision. Server "2.0" and device "10.0" give false, since 2 < 10. Parts after the third
     * are ignored.
     */
    public boolean checkUpdateVersion(String version, String versionServer) {
        boolean checkV = false;
        if (version == null || versionServer == null || version == null || versionServer == null) {
            return checkV;
        }

        // The dot is escaped because split takes a regular expression. An empty string splits into
        // one empty part, which parses as 0.
        String[] versions = version.split("\\.");
        String[] versionServers = versionServer.split("\\.");

        int lServerVer = versionServers.length;
        int lVer = versions.length;

        if (versions == null || versionServers == null || lServerVer < 1 || lVer < 1) {
            return checkV;
        }

        String majorVerServer = versionServers[0];
        String majorVer = versions[0];
        if (parseStringToInt(majorVerServer).equals(parseStringToInt(majorVer))) {
            if (lServerVer >= 2 && lVer >= 2) {
                String minorVerServer = versionServers[1];
                String minorVer = versions[1];

                if (parseStringToInt(minorVerServer).equals(parseStringToInt(minorVer))) {
                    if (lServerVer >= 3 && lVer >= 3) {
                        String reviseVerServer = versionServers[2];
                        String reviseVer = versions[2];

                        if (parseStringToInt(reviseVerServer).equals(parseStringToInt(reviseVer))) {
                            return false;
                        } else {
                            if (parseStringToInt(reviseVerServer) > parseStringToInt(reviseVer)) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }

                    return false;
                } else {
                    if (parseStringToInt(minorVerServer) > parseStringToInt(minorVer)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            return false;
        } else {
            if (parseStringToInt(majorVerServer) > parseStringToInt(majorVer)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns true as soon as a connection is present. Otherwise it shows at most one
     * non-cancelable dialog at a time and returns false. Exceptions are printed and also give
     * false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            }

            if (!isOnDailog) {
                LovelyStandardDialog dialog = new LovelyStandardDialog(Pin.this, R.style.TintTheme);
                dialog.setTopColorRes(R.color.main_darker_color);
                dialog.setIcon(R.drawable.ic_action_about);
                dialog.setCancelable(false);
                dialog.setTitle(R.string.notification);
                dialog.setMessage(R.string.internet_connection_failed);
                dialog.setPositiveButton(R.string.ok, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                    }
                });

                // show it
                dialog.show();

                isOnDailog = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Asks before leaving for ForgottenPin. Yes opens that screen on top of this one, and No just
     * closes the dialog.
     */
    public void showConfirmForgetPin() {
        LovelyStandardDialog dialog = new LovelyStandardDialog(Pin.this, R.style.TintTheme);
        dialog.setTopColorRes(R.color.main_darker_color);
        dialog.setIcon(R.drawable.ic_action_about);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.notification);
        dialog.setMessage(R.string.confirm_forget_pin);
        dialog.setPositiveButton(R.string.yes, new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ForgottenPin.class));
            }
        });
        dialog.setNegativeButton(R.string.No, null);

        // show it
        dialog.show();
    }

    /**
     * Its single button opens the app's store listing and finishes this screen, and the dialog
     * can't be dismissed otherwise. So when an update is offered, MainActivity is not started from
     * here.
     */
    public void showUpdateVersion(String description) {
        LovelyStandardDialog dialog = new LovelyStandardDialog(this, R.style.TintTheme);
        dialog.setTopColorRes(R.color.main_darker_color);
        dialog.setIcon(R.drawable.ic_action_about);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.version_update);
        dialog.setMessage(description);
        dialog.setPositiveButton(R.string.update_version, new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.alnerix.mdealer"));
                startActivity(intent);
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Runs the login request off the UI thread. The Integer result is 0 when there is no
     * connection or the request threw, response times type otherwise, and onPostExecute routes on
     * its sign.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Field initialisers run before the constructor body, so both objects are built from the
         * static act of the instance that started the task.
         */
        private RequestGatewayWS req = new RequestGatewayWS(act);
        private ProgressDialog progress = new ProgressDialog(act);

        public CallWSAsynTask() {
            // Shown as soon as the task is built, on the UI thread. Back can dismiss the dialog
            // but does not cancel the task.
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            int result = 0;
            // Connectivity is checked again here, because the earlier check ran before the task
            // was queued.
            boolean checkData = Utils.hasConnection(Pin.this);
            if (checkData) {
                int type = Integer.parseInt(arg0[0]);
                int response = -1;

                switch (type) {
                    case 1:
                        try {
                            req.addParam("isdn", arg0[1]);
                            req.addParam("password", arg0[2]);
                            // The log line carries the encrypted password and a masked PIN rather
                            // than the plain values.
                            String dataLogin = "isdn: " + arg0[1] + ","
                                    + "password: " + PassTranformer.encrypt(arg0[2]) + ", "
                                    + "pinCode: ****";
                            response = req.sendRequestWSLog(Pin.this, "https://gateway.example/apigw?wsdl", "doLoginRegInfoCus",
                                    "Pin", "", "doInBackground", dataLogin);
                            // With type 1 the result equals the gateway response, so a positive
                            // response means a reply to inspect.
                            result = response * type;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        // response is still -1 here, so any other type gives -type, which
                        // onPostExecute treats as a web-service error.
                        result = response * type;
                        break;
                }

            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer value) {
            super.onPostExecute(value);
            // A positive value means the gateway replied. Success requires both the gateway and
            // service error codes to be "0".
            if (value > 0) {
                String errorGW = req.getErrorCodeGW();
                String errorCode = req.getErrorCode();
                String mes = req.getMessageCode();
                String msg = new GetServiceString().getMessage(getApplicationContext(), mes);
                if (errorGW != null && errorGW.equals("0") && errorCode != null && errorCode.equals("0")) {
                    if (value == 1) {
                        SharedPreferences settings;
                        SharedPreferences.Editor editor;

                        // The token goes to the static Login.token and the owner type to the
                        // SharedData singleton for other screens to read.
                        String token = req.getTagVal("token");
                        Login.token = token;

                        String ownerType = req.getTagVal("ownerType");
                        SharedData.getInstance().ownerType = ownerType;

                        String serial = req.getTagVal("serial");
                        String detectID = req.getTagVal("detectID");
                        String ownerCode = req.getTagVal("ownerCode");
                        String isLockScanSim = req.getTagVal("isLockScanSim");
                        Boolean isAllowChangeSim = Boolean.valueOf(req.getTagVal("isAllowChangeSim"));

                        String isdn = "", passw = "";

                        // The stored ISDN and password are re-read and written back with the new
                        // token and serial. deleteAllAccount before addProfile leaves exactly one
                        // profile row.
                        Profile profile = new Profile(Pin.this);
                        isdn = profile.getAllProfileLst().get(0).getIsdn();
                        passw = profile.getAllProfileLst().get(0).getPassword();

                        ProfileBean user = new ProfileBean();
                        user.setToken(token);
                        user.setIsdn(isdn);
                        user.setPassword(passw);
                        user.setSerial(serial);

                        profile.deleteAllAccount();

                        profile.addProfile(user);

                        settings = getSharedPreferences("0", MODE_PRIVATE);
                        editor = settings.edit();

                        // These preference values are committed synchronously, before MainActivity
                        // starts.
                        editor.putString("1", isdn);
                        editor.putString("DETECT_ID", detectID);
                        editor.putString("ownerCode", ownerCode);
                        editor.putString("isLockScanSim", isLockScanSim);
                        editor.putBoolean("allowchangesim", isAllowChangeSim);
                        editor.commit();

                        // The raw reply is converted back before the two notification messages are
                        // pulled out and passed on to MainActivity.
                        String resultXML = RequestGatewayWS.parseXMLToOriginal(req.getResultXML());

                        DebugLog.d(resultXML);
                        String NotificationMessageEn = RequestGatewayWS.parseXMLToVal(resultXML, "notificationMessageEn");
                        String NotificationMessageKhm = RequestGatewayWS.parseXMLToVal(resultXML, "notificationMessageKhm");
                        DebugLog.d(NotificationMessageEn);
                        DebugLog.d(NotificationMessageKhm);

                        String version = req.getTagVal("v_android");

                        // Without a server version MainActivity opens straight away. Otherwise it
                        // opens only when checkUpdateVersion finds no newer version, and a newer
                        // one shows the update dialog in Khmer or English instead.
                        if (version == null || version.equals("")) {
                            MainActivity.startActivity(Pin.this, NotificationMessageEn, NotificationMessageKhm);
                            finish();
                        } else {
                            String versionDevice = checkVersion();

                            if (checkUpdateVersion(versionDevice, version)) {
                                String language = getLangauge();
                                String description = "";

                                if (language.equals("kh")) {
                                    description = req.getTagVal("v_android_des_kh");
                                } else {
                                    description = req.getTagVal("v_android_des_en");
                                }

                                showUpdateVersion(description);
                            } else {
                                MainActivity.startActivity(Pin.this, NotificationMessageEn, NotificationMessageKhm);
                                finish();
                            }
                        }
                    }
                } else {
                    // Both error-code cases show the same warning. Without a translated message, a
                    // generic web-service error is shown instead.
                    if (msg != null && !msg.isEmpty()) {
                        if ("3".equals(errorCode)) {
                            AlertDialog.warningDialog(Pin.this, msg);
                        } else {
                            AlertDialog.warningDialog(Pin.this, msg);
                        }
                    } else {
                        AlertDialog.infoDialog(Pin.this, getString(R.string.error_call_webservice));
                    }
                }
            } else if (value == 0) {
                AlertDialog.infoDialog(Pin.this, getString(R.string.error_connect_internet));
            } else {
                AlertDialog.infoDialog(Pin.this, getString(R.string.error_call_webservice));
            }

            // Runs after every outcome, so the progress dialog never outlives the task.
            progress.dismiss();

        }
    }

    /**
     * Launches this screen in set-new-PIN mode. The notification extras are added only when
     * non-null, so the hasExtra checks elsewhere find them absent otherwise.
     */
    public static void startActivity(Context context, String USER_NAME, String PASSWORD, String NotificationMessageEn, String NotificationMessageKhm) {
        Intent intent = new Intent(context, Pin.class);
        intent.putExtra("activate pin", "activate pin");
        intent.putExtra("USERNAME", USER_NAME);
        intent.putExtra("PASSWORD", PASSWORD);


        if (NotificationMessageEn != null) {
            intent.putExtra("NotificationMessageEn", NotificationMessageEn);
        }

        if (NotificationMessageKhm != null) {
            intent.putExtra("NotificationMessageKhm", NotificationMessageKhm);
        }
        context.startActivity(intent);
    }
}
