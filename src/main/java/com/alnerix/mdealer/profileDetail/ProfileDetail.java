/*
 * Shows the current customer's profile, read from shared data, and opens the subscriber update
 * screen on request. onCreate reads the customer record and calls setInformation. setInformation
 * fills each row, hides any row whose value is missing, and turns code values into readable
 * labels. It then stores one UpdateSubBean in SharedData.subInfoUpdate, which gives the update
 * screen its starting values. internet_Detection guards the update button and shows a
 * no-connection dialog.
 */
package com.alnerix.mdealer.profileDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerix.mdealer.BO.Cus;
import com.alnerix.mdealer.BO.UpdateSubBean;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.updateSub.UpdateSub;
import com.alnerix.mdealer.utils.GetServiceString;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProfileDetail extends Activity implements View.OnClickListener {

    private TextView textView_full_name, textView_phone_number, textView_id_type, textView_id_number, textView_province, textView_gender, textView_dob, textView_back;
    private Button btn_update;
    private ImageView imageView_back;

    //for check Internet connection
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * True while the no-connection dialog is on screen, so repeated checks do not stack dialogs.
     */
    boolean isOnDailog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_detail);

        //for check Internet connection
        cd = new ConnectionDetector(getApplicationContext());
        // Called for its side effect only: it warns at once if the screen opens offline, and the
        // result is ignored.
        internet_Detection();

        textView_full_name = (TextView) findViewById(R.id.textView_full_name);
        textView_phone_number = (TextView) findViewById(R.id.textView_phone_number);
        textView_id_type = (TextView) findViewById(R.id.textView_id_type);
        textView_id_number = (TextView) findViewById(R.id.textView_id_number);
        textView_province = (TextView) findViewById(R.id.textView_province);
        textView_gender = (TextView) findViewById(R.id.textView_gender);
        textView_dob = (TextView) findViewById(R.id.textView_dob);
        btn_update = (Button) findViewById(R.id.btn_update);
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        textView_back = (TextView) findViewById(R.id.textView_back);

        btn_update.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);

        // With no stored customer, the views keep their layout defaults and no update bean is
        // stored.
        Cus info = SharedData.getInstance().customerInfo;
        if (info != null) {
            setInformation(info);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                //for check Internet connection
                if (internet_Detection()) {
                    Intent i = new Intent(getApplicationContext(), UpdateSub.class);
                    startActivity(i);
                }
                break;
            case R.id.imageView_back:
                finish();
                break;
            case R.id.textView_back:
                // Lets the text label act as the back arrow, so both close the activity the same
                // way.
                imageView_back.performClick();
                break;
        }
    }

    public void setInformation(Cus info) {

        // Customer name
        String cusName = info.getName();
        if (cusName != null && !cusName.equals("")) {
            textView_full_name.setText(cusName);
        } else {
            textView_full_name.setVisibility(View.GONE);
        }
        // Subscriber phone
        String subPhone = SharedData.getInstance().cusIsdn;
        // cusIsdn is used without a null check, so shared data must hold a string (possibly empty)
        // before this screen opens.
        if (!subPhone.equals("")) {
            textView_phone_number.setText(subPhone);
        } else {
            textView_phone_number.setVisibility(View.GONE);
        }

        // Id type
        String idType = String.valueOf(info.getIdType());
        if (idType != null && !idType.equals("")) {
            if (idType.equals("1")) {
                textView_id_type.setText(getString(R.string.cambodiaID));
            } else if (idType.equals("2")) {
                textView_id_type.setText(getString(R.string.driverID));
            } else if (idType.equals("3")) {
                textView_id_type.setText(getString(R.string.passportID));
            } else if (idType.equals("4")) {
                textView_id_type.setText(getString(R.string.armyID));
            } else if ("9".equalsIgnoreCase(idType)) {
                textView_id_type.setText(getString(R.string.permanentCard1));
            } else {
                textView_id_type.setText(getString(R.string.otherID));
            }
        } else {
            textView_id_type.setVisibility(View.GONE);
        }
        //Id No
        String idNo = info.getIdNo();
        if (idNo != null && !idNo.equals("")) {
            textView_id_number.setText(idNo);
        } else {
            textView_id_number.setVisibility(View.GONE);
        }
        //Province
        String province = info.getProvince();
        // The raw province key is kept apart, because the display value below is replaced by its
        // translated message, while the update bean needs the key.
        String provinceKey = info.getProvince();
        if (province != null && !province.equals("")) {
            GetServiceString sv = new GetServiceString();
            province = sv.getMessage(getApplicationContext(), province);
            textView_province.setText(province);
        } else {
            textView_province.setVisibility(View.GONE);
        }
        //Sex
        String sex = info.getSex();
        if (sex != null && !sex.equals("")) {
            // Codes "m" and "f" in either case become localized labels; any other non-empty value
            // is shown as it is.
            if (sex.equalsIgnoreCase("m")) {
                textView_gender.setText(getString(R.string.male));
            } else if (sex.equalsIgnoreCase("f")) {
                textView_gender.setText(getString(R.string.female));
            } else {
                textView_gender.setText(sex);
            }
        } else {
            textView_gender.setVisibility(View.GONE);
        }
        //date
        String birthDay = info.getBirthDate();
        if (birthDay != null && !birthDay.equals("")) {
            try {
                // Converts a timestamp such as "1990-05-14T00:00:00" to "14/05/1990". If parsing
                // fails, the raw string is shown and passed on unchanged.
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy");
                Date tempDate = input.parse(birthDay);
                birthDay = output.format(tempDate);
                textView_dob.setText(birthDay);
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                textView_dob.setText(birthDay);
            }
        } else {
            textView_dob.setVisibility(View.GONE);
        }

        // The bean gets the displayed phone, name, ID number and sex, the numeric id-type text,
        // the raw province key and the reformatted birth date. It replaces any earlier list in
        // shared data.
        UpdateSubBean updateSubBean = new UpdateSubBean();
        updateSubBean.setPhoneNumber(subPhone);
        updateSubBean.setFullName(cusName);
        updateSubBean.setIdType(idType);
        updateSubBean.setIdNumber(idNo);
        updateSubBean.setGender(sex);
        updateSubBean.setProvince(provinceKey);
        updateSubBean.setDob(birthDay);
        List<UpdateSubBean> subInfoUpdate = new ArrayList<>();
        subInfoUpdate.add(updateSubBean);
        SharedData.getInstance().subInfoUpdate = subInfoUpdate;
    }

    /**
     * Returns true only when the detector reports a connection. When it does not, a non-cancelable
     * notice is shown once, and OK clears the flag so later checks can show it again. An exception
     * during the check is logged and also yields false.
     */
    public boolean internet_Detection() {
        // get Internet status
        try {
            isInternetPresent = cd.isConnectingToInternet();

            // check for Internet status
            if (isInternetPresent) {
                return true;
            } else {
                if (!isOnDailog) {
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
                    isOnDailog = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
