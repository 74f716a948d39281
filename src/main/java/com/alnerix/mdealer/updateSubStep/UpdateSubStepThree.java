/*
 * Runs the third step of updating a subscriber: it shows the record held in
 * SharedData.subInfoUpdate, lets the user correct name, ID number, birth date, gender and
 * province, then validates the input, asks for confirmation and sends an XML update request on a
 * background task. onCreateView binds the views and calls handleUIGetFromInstant, which fills the
 * fields, sets idType and takes the originalData snapshot; doSubmit, showConfirmSubmit and
 * isDetect rely on both later. The static dob, textView_dob and act fields are shared with the
 * nested date dialog and the request task. A successful reply restarts MainActivity; each failure
 * shows a dialog and leaves the screen as it is.
 */
package com.alnerix.mdealer.updateSubStep;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.Image;
import com.alnerix.mdealer.BO.ProfileBean;
import com.alnerix.mdealer.BO.ProvinceBean;
import com.alnerix.mdealer.BO.UpdateSubBean;
import com.alnerix.mdealer.BO.UpdateSubRequest;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetDateTime;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * UpdateSubStepThree
 * <p>
 * This is Step 3 for updating subscriber
 * <p>
 * This class collects more subscriber information
 * like name, birthdate, gender and province
 */
public class UpdateSubStepThree extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button btn_submit;
    /**
     * Written into SharedData.update_saveBack on every resume so shared code can tell which step
     * was last shown.
     */
    private static final int CURRENT_TAB = 4;
    private ImageView imageView_front_Picture;
    private ImageView imageView_back_Picture;
    private ImageView imageView_selfie_Picture;
    private EditText editText_full_name;
    private TextView textView_province;
    private EditText editText_id_number;
    /**
     * Static so the static SelectDateFragment can write the picked date into it; it points at the
     * view of the most recently created instance of this step.
     */
    private static TextView textView_dob;
    /**
     * Static date string in dd/MM/yyyy form, shared with SelectDateFragment. The record, the
     * picker and doSubmit write it; the picker reads it to preset its date, and the request uses
     * it.
     */
    private static String dob = "";
    private CheckBox checkBox_male;
    private CheckBox checkBox_female;
    private ImageView imageView_back;
    private TextView textView_back;
    /**
     * Set in onCreateView and cleared in onDestroy. CallWSAsynTask and getProvinceCode read it, so
     * it must be set before either runs.
     */
    public static Activity act;
    private Bitmap imageFrontBitmap;
    private Bitmap imageBackBitmap;
    private Bitmap imageSelfieBitmap;

    private String fullName = "";
    /**
     * Holds "m" or "f" once doSubmit has run, or the record's raw gender after loading.
     */
    private String gender = "";
    /**
     * Holds the province code sent in the request, not the displayed name; setProvince and
     * handleUIGetFromInstant write it.
     */
    private String province = "";
    /**
     * Raw province string from the loaded record; createRequest sends it as the address and falls
     * back to the displayed province when it is empty.
     */
    private String address = "";
    private String cusIsdn = "";
    /**
     * ID type copied from the loaded record; it decides which fields are locked, whether a
     * province is required and how the record's province is parsed.
     */
    private String idType = "";
    private String idNo = "";
    /**
     * The three encoded image strings are copied from the loaded record and sent unchanged in the
     * request's image list.
     */
    private String encodeFrontImage = "";
    private String encodeBackImage = "";
    private String encodeSelfieImage = "";
    private LinearLayout textView_province_layout;

    private ImageView imageView_edit_info;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Keeps repeated connectivity checks from stacking several offline dialogs; each dialog
     * handler resets it when it closes.
     */
    boolean isOnDailog = false;

    /**
     * setEnableFields stores the opposite of the value it is given. Passing the current value on
     * each tap of the edit icon therefore switches between locked and editable.
     */
    private boolean isEdit = false;
    private String isClickEdit = "1";
    /**
     * Concatenation of name, ID number, dob, province code and gender taken right after loading;
     * isDetect compares the submitted values against it.
     */
    private String originalData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.update_sub_step_three, container, false);

        // Created before internet_Detection on the line below, which calls it.
        cd = new ConnectionDetector(getActivity());

        // Must be set before handleUIGetFromInstant, because getProvinceCode builds its English
        // resources from act.
        act = getActivity();

        // Shows the offline dialog at once if there is no connection; the returned flag is not
        // needed here.
        internet_Detection();
        btn_submit = (Button) v.findViewById(R.id.btn_submit);
        imageView_front_Picture = (ImageView) v.findViewById(R.id.imageView_front_Picture);
        imageView_back_Picture = (ImageView) v.findViewById(R.id.imageView_back_Picture);
        imageView_selfie_Picture = (ImageView) v.findViewById(R.id.imageView_selfie_Picture);
        editText_full_name = (EditText) v.findViewById(R.id.editText_full_name);
        textView_province = (TextView) v.findViewById(R.id.textView_province);
        textView_province_layout = (LinearLayout) v.findViewById(R.id.textView_province_layout);
        imageView_edit_info = (ImageView) v.findViewById(R.id.img_edit_info);
        editText_id_number = (EditText) v.findViewById(R.id.editText_id_number);
        textView_dob = (TextView) v.findViewById(R.id.textView_dob);
        checkBox_male = (CheckBox) v.findViewById(R.id.checkBox_male);
        checkBox_female = (CheckBox) v.findViewById(R.id.checkBox_female);
        imageView_back = (ImageView) v.findViewById(R.id.imageView_back);
        textView_back = (TextView) v.findViewById(R.id.textView_back);

        btn_submit.setOnClickListener(this);
        textView_dob.setOnClickListener(this);
        checkBox_male.setOnCheckedChangeListener(this);
        checkBox_female.setOnCheckedChangeListener(this);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);
        textView_province.setOnClickListener(this);
        imageView_edit_info.setOnClickListener(this);
        // Runs last, after every view is bound and listener attached. Setting the checkboxes here
        // already goes through onCheckedChanged.
        handleUIGetFromInstant();

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                doSubmit();
                break;
            case R.id.imageView_back:
            case R.id.textView_back:
                getActivity().onBackPressed();
                break;
            case R.id.textView_dob:
                setDatePick();
                break;
            case R.id.textView_province:
                showListOfProvince();
                break;
            case R.id.img_edit_info:
                // Example: for idType 1 or 3 the fields start locked with isEdit true. The first
                // tap calls setEnableFields(true), which unlocks them and sets isEdit false; the
                // next tap locks them again.
                setEnableFields(isEdit);
                isClickEdit = "0";
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this step in the shared state each time it returns to the foreground.
        SharedData.getInstance().update_saveBack = CURRENT_TAB;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears act when it still belongs to this fragment's activity, so a newer screen's
        // activity is not wiped by an older fragment's destroy.
        if (act == getActivity()) {
            act = null;
        }
    }

    /**
     * Validates in a fixed order: name present, name free of special characters, ID present, ID
     * free of special characters, a gender box checked, dob present, dob not after today, then
     * province unless idType is "3", then connectivity. It stops at the first failure with one
     * dialog and only reaches showConfirmSubmit when all checks pass.
     */
    public void doSubmit() {
        try {
            new Utils();
            fullName = editText_full_name.getText().toString().trim();
            idNo = editText_id_number.getText().toString().trim();
            if (!"".equals(fullName)) {
                if (!Utils.checkSpecialCharacter(fullName)) {//check whether fullname contain special character or not.
                    if (!"".equals(idNo)) {
                        if (!Utils.checkSpecialCharacter(idNo)) {//check whether idNo contain special character or not.
                            if (checkBox_male.isChecked() || checkBox_female.isChecked()) {
                                // onCheckedChanged lets at most one box stay checked, so "m" is
                                // chosen when male is checked and "f" otherwise.
                                if (checkBox_male.isChecked()) {
                                    gender = "m";
                                } else {
                                    gender = "f";
                                }

                                // Refreshes the static dob from the displayed text so the request
                                // and isDetect use what the user sees.
                                dob = textView_dob.getText().toString().trim();
                                if (!"".equals(dob)) {
                                    try {
                                        new GetDateTime();
                                        String curentDateTime = GetDateTime.getDateOnlyFormat();
                                        String dateInput = dob;

                                        // Both the current date string and the entered dob are
                                        // parsed with this dd/MM/yyyy pattern; a parse failure
                                        // lands in the catch below, which logs it and shows no
                                        // dialog.
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                                        Date convertDateInput = formatter.parse(curentDateTime);
                                        Date convertDob = formatter.parse(dateInput);
                                        if (convertDob != null) {
                                            // after() is strict, so a birth date equal to today's
                                            // date passes the check.
                                            if (convertDob.after(convertDateInput)) {
                                                AlertDialog.infoDialog(getActivity(), getString(R.string.error_dob));
                                                new SaveBugLog().logBugByUser(getActivity(), "UpdateSubStepThree", "doSubmit", "Sorry, dob should be smaller than current date");
                                            } else {
                                                String provinceResult = textView_province.getText().toString().trim();
                                                // For idType "3" the province row is hidden, so no
                                                // province is required before confirming.
                                                if ("3".equalsIgnoreCase(idType)) {
                                                    // When offline, internet_Detection shows its own
                                                    // dialog and the confirmation is skipped.
                                                    if (internet_Detection()) {
                                                        showConfirmSubmit();
                                                    }
                                                } else {
                                                    if (!"".equals(provinceResult)) {
                                                        if (internet_Detection()) {
                                                            showConfirmSubmit();
                                                        }
                                                    } else {
                                                        AlertDialog.infoDialog(getActivity(), getString(R.string.error_province));
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("Error: ", e.toString());
                                        new SaveBugLog().logBugByException(getActivity(), "UpdateSubStepThree", "populateSetDate", e.toString());
                                    }
                                } else {
                                    AlertDialog.infoDialog(getActivity(), getString(R.string.error_dob_empty));
                                }

                            } else {
                                AlertDialog.infoDialog(getActivity(), getString(R.string.error_gender));
                            }
                        } else {
                            AlertDialog.infoDialog(getActivity(), getString(R.string.error_special_char_id_number));
                        }
                    } else {
                        AlertDialog.infoDialog(getActivity(), getString(R.string.error_id_no));
                    }
                } else {
                    AlertDialog.infoDialog(getActivity(), getString(R.string.error_special_char_full_name));
                }
            } else {
                AlertDialog.infoDialog(getActivity(), getString(R.string.error_fullName));
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "UpdateSubStepThree", "doSubmit", e.toString());
        }
    }

    /**
     * Opens the static date dialog; the picked value comes back through the static dob and
     * textView_dob fields, not through a callback on this instance.
     */
    private void setDatePick() {
        DialogFragment newFragment = new SelectDateFragment();
        newFragment.show(getFragmentManager(), "DatePicker");
    }

    /**
     * Static nested class, so it holds no reference to the outer fragment and reaches it only
     * through the static fields.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // When dob holds three slash-separated parts in day/month/year order, they preset the
            // picker. The month is made 0-based, so month 11 in the string becomes 10 for the
            // dialog.
            if (!TextUtils.isEmpty(dob)) {
                String[] dobArr = dob.split("/");
                if (dobArr.length == 3) {
                    year = Integer.parseInt(dobArr[2]);
                    month = Integer.parseInt(dobArr[1]) - 1;
                    day = Integer.parseInt(dobArr[0]);
                }
            }

            DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
            return picker;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            populateSetDate(year, month + 1, day);
        }


        public void populateSetDate(int year, int month, int day) {
            String sDob = "";
            try {
                // Builds an unpadded day/month/year string, e.g. day 7 and month 3 give "7/3/"
                // followed by the year. It is then re-formatted with dd/MM/yyyy as both input and
                // output pattern. If that throws, sDob keeps the unpadded string.
                sDob = day + "/" + month + "/" + year;
                sDob = GetDateTime.formatStringDateToDate(sDob, "dd/MM/yyyy", "dd/MM/yyyy");
            } catch (ParseException ex) {
                System.out.println(UpdateSubStepThree.class.getSimpleName() + ": showConfirmDetect: " + ex.getMessage());
            }

            // Updates both the displayed date and the shared static value so later reads see the
            // same text.
            textView_dob.setText(sDob);
            dob = sDob;

        }
    }

    /**
     * Shows a short toast on the current activity.
     */
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the two gender boxes exclusive. Checking one unchecks the other, and that uncheck
     * re-enters this listener, which does nothing because that box is now unchecked. Unchecking a
     * box never checks the other, so both may end up empty.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

            case R.id.checkBox_male:

                if (checkBox_male.isChecked()) {
                    checkBox_female.setChecked(false);
                }
                break;

            case R.id.checkBox_female:

                if (checkBox_female.isChecked()) {
                    checkBox_male.setChecked(false);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Non-cancelable confirmation; only the positive button builds and sends the request, and both
     * buttons reset isOnDailog.
     */
    public void showConfirmSubmit() {

        LovelyStandardDialog dialog = new LovelyStandardDialog(getActivity(), R.style.TintTheme)
                .setTopColorRes(R.color.main_darker_color)
                .setIcon(R.drawable.ic_action_about)
                .setCancelable(false)
                .setTitle(R.string.notification)
                .setMessage(R.string.confirm_submit)
                .setPositiveButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The subscriber number comes from the shared state filled by earlier
                        // steps.
                        cusIsdn = SharedData.getInstance().cusIsdn;
                        Profile profile = new Profile(getActivity());
                        // The first stored profile supplies the dealer's own isdn for the request.
                        ProfileBean profileBean = profile.getAllProfileLst().get(0);
                        String isdn = profileBean.getIsdn();

                        String inputFullName = editText_full_name.getText().toString().trim();
                        String inputIdNo = editText_id_number.getText().toString().trim();

                        // Compares the current input with the snapshot taken at load time; "1"
                        // means nothing was changed. The province code and gender come from the
                        // fields, not from the screen text.
                        String isDetect = isDetect(inputFullName, inputIdNo, dob, province, gender);
                        String runCall = createRequest(inputFullName, idType, inputIdNo, gender, dob, province,
                                cusIsdn, isdn, isDetect);
                        Log.d("DEV_TEST", "onYes: " + runCall.length());
                        // Task code "1" selects the update call in doInBackground; the XML request
                        // is the second parameter.
                        new CallWSAsynTask().execute("1", runCall);
                        isOnDailog = false;
                    }
                })
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                    }
                });

        dialog.show();
    }


    /**
     * Builds a full-screen list of provinces and sets the chosen name and code through
     * setProvince.
     */
    public void showListOfProvince() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title from dialog
        dialog.setContentView(R.layout.list_province);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final ListView listView = (ListView) dialog.findViewById(R.id.listView_province);

        final ArrayList<ProvinceBean> lstProvice = new ArrayList<>();
        final ArrayList<ProvinceBean> tmpLstClone = new ArrayList<>();
        String[] provinceItemsArr = getResources().getStringArray(R.array.province_items);
        String[] provinceCodeItemArr = getResources().getStringArray(R.array.province_code_item);
        // Names and codes are paired by index, so province_code_item needs at least as many
        // entries as province_items.
        for (int i = 0; i < provinceItemsArr.length; i++) {
            ProvinceBean provinceBean = new ProvinceBean(provinceItemsArr[i], provinceCodeItemArr[i]);
            lstProvice.add(provinceBean);
        }
        // Sort the list by province name
        Collections.sort(lstProvice, new Comparator<ProvinceBean>() {
            @Override
            public int compare(ProvinceBean lhs, ProvinceBean rhs) {
                return lhs.getProvinceName().compareToIgnoreCase(rhs.getProvinceName());
            }
        });
        listView.setAdapter(new ProvinceListAdapter(getActivity(), R.layout.province_list_adapter, lstProvice));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String provinceName = "";
                String provinceCode = "";
                // The clicked position is looked up in tmpLstClone when it has entries, otherwise
                // in the sorted lstProvice that backs the adapter.
                if (!tmpLstClone.isEmpty()) {
                    provinceName = tmpLstClone.get(position).getProvinceName();
                    provinceCode = tmpLstClone.get(position).getProvinceCode();
                } else {
                    provinceName = lstProvice.get(position).getProvinceName();
                    provinceCode = lstProvice.get(position).getProvinceCode();
                }
                setProvince(provinceName, provinceCode);
                dialog.dismiss();
            }
        });
        //linear_done
        LinearLayout linear_done = (LinearLayout) dialog.findViewById(R.id.linear_done);
        // The done row only closes the dialog and leaves the current selection unchanged.
        linear_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The name is shown while the code is kept for the request; a null name changes neither, so
     * the previous choice stays.
     */
    public void setProvince(String provinceName, String provinceCode) {
        if (provinceName != null) {
            textView_province.setText(provinceName);
            province = provinceCode;
        }

    }

    /**
     * Fills an UpdateSubRequest, serializes it with RequestGatewayWS and then rewrites the XML. On
     * any exception it logs and returns an empty string.
     */
    public String createRequest(String faName, String idType, String idNo, String geC, String dobC,
                                String province, String subIsdn, String dealerIsdn, String isDetect) {
        String result = "";
        try {
            UpdateSubRequest request = new UpdateSubRequest();
            request.setName(faName);
            request.setSex(geC);

            // The fallback is used for this request only and is not stored in the address field.
            String requestAddress = address;
            // An empty address is replaced by the displayed province text for this request.
            if (TextUtils.isEmpty(requestAddress)) {
                requestAddress = textView_province.getText().toString().trim();
            }
            request.setAddress(requestAddress);
            request.setBirthDay(dobC);
            request.setToken(Login.token);
            request.setIsdn(subIsdn);
            request.setIdType(idType);
            request.setIdNo(idNo);
            request.setDealerIsdn(dealerIsdn);
            request.setIsDetect(isDetect);
            request.setProvince(province);
            // Always three images, in the order FRONT_SIDE, BACK_SIDE, PORTRAIT, each carrying the
            // encoded string loaded from the record.
            ArrayList<Image> lstImage = new ArrayList<>();
            Image image = new Image();
            image.setName("FRONT_SIDE");
            image.setData(encodeFrontImage);
            lstImage.add(image);

            Image image2 = new Image();
            image2.setName("BACK_SIDE");
            image2.setData(encodeBackImage);
            lstImage.add(image2);

            Image image3 = new Image();
            image3.setName("PORTRAIT");
            image3.setData(encodeSelfieImage);
            lstImage.add(image3);
            request.setLstImage(lstImage);

            RequestGatewayWS ws = new RequestGatewayWS(getActivity());
            result = ws.parseObjectToXML(request);
            // The outer <lstImage> and <updateSubRequest> tags are removed and each <image>
            // element is renamed <lstImage>. For example, a list wrapper around two image elements
            // becomes two sibling lstImage elements. None of the tags contains a regex
            // metacharacter, so replaceAll matches them literally.
            result = result.replaceAll("<lstImage>", "");
            result = result.replaceAll("</lstImage>", "");
            result = result.replaceAll("<updateSubRequest>", "");
            result = result.replaceAll("</updateSubRequest>", "");
            result = result.replaceAll("<image>", "<lstImage>");
            result = result.replaceAll("</image>", "</lstImage>");
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "UpdateSubStepThree", "createRequest", e.toString());
            result = "";
        }

        return result;
    }

    /**
     * Returns true only when a connection is reported. Otherwise it shows at most one offline
     * dialog, guarded by isOnDailog, and returns false; an exception is logged and also gives
     * false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                if (isOnDailog == false) {
                    LovelyStandardDialog dialog = new LovelyStandardDialog(getActivity(), R.style.TintTheme)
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
                            });
                    dialog.show();
                    isOnDailog = true;
                }
                return false;
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "UpdateSubStepThree", "internet_Detection", e.toString());
        }
        return false;
    }

    /**
     * Sends the request off the UI thread. Its constructor runs on the calling thread and shows
     * the progress dialog, and onPostExecute turns the integer result into a dialog.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req;
        private ProgressDialog progress;
        /**
         * Captured once at construction, so the background connectivity check keeps using that
         * activity even if act is cleared later.
         */
        private final Activity taskAct = act;

        public CallWSAsynTask() {
            req = new RequestGatewayWS(act);
            progress = new ProgressDialog(act);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            // With no connection the result stays 0, which onPostExecute reports as a connection
            // error.
            if (Utils.hasConnection(taskAct)) {
                // Only code 1 performs the call; any other code gives the code times -1, a
                // negative value, e.g. 2 gives -2, which is reported as a web service error.
                int wsCode = Integer.parseInt(params[0]);
                int wsResult = -1;

                if (wsCode == 1) {
                    try {
                        req.addObject(params[1]);
                        // Only the payload length goes into the log key, not the request itself.
                        String key = "param: " + params[1].length();
                        wsResult = req.sendRequestWSLog(getActivity(), "https://apigw.example/apigw?wsdl",
                                "updateInfoCus", "UpdateSubStepThree", Login.token, "doInBackground", key);
                        // With wsCode 1 the result equals wsResult. If the call throws, result
                        // stays 0, and onPostExecute reports 0 as a connection error.
                        result = wsCode * wsResult;
                    } catch (Exception e) {
                        Log.e("Error: ", e.toString());
                        new SaveBugLog().logBugByException(getActivity(), "UpdateSubStepThree", "doInBackground", e.toString());
                    }
                } else {
                    result = wsCode * wsResult;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // The progress dialog is dismissed first, so it closes whichever branch follows.
                progress.dismiss();
                // A positive result means the call returned. Success then needs both the gateway
                // code and the service code to equal "0"; the message code is translated for
                // display through GetServiceString.
                if (result > 0) {
                    String err = req.getErrorCodeGW();
                    String errCode = req.getErrorCode();
                    String description = req.getMessageCode();
                    GetServiceString ser = new GetServiceString();
                    description = ser.getMessage(getActivity(), description);
                    if (err != null && err.equals("0") && errCode != null && errCode.equals("0")) {
                        // The OK handler starts MainActivity and calls finishAffinity, which
                        // closes this task's activities and ends the update flow.
                        if (result == 1) {
                            LovelyStandardDialog dialog = new LovelyStandardDialog(getActivity(), R.style.TintTheme)
                                    .setTopColorRes(R.color.main_darker_color)
                                    .setIcon(R.drawable.ic_action_about)
                                    .setCancelable(false)
                                    .setTitle(R.string.notification)
                                    .setMessage(description)
                                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                                            getActivity().finishAffinity();
                                            isOnDailog = false;
                                        }
                                    });
                            dialog.show();
                        }
                    } else if (description != null && !description.isEmpty()) {
                        if ("3".equalsIgnoreCase(errCode)) {
                            AlertDialog.warningDialog(getActivity(), description);
                        } else {
                            AlertDialog.warningDialog(getActivity(), description);
                        }
                    } else {
                        AlertDialog.infoDialog(getActivity(), getString(R.string.error_call_webservice));
                    }
                } else if (result == 0) {
                    AlertDialog.infoDialog(getActivity(), getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.infoDialog(getActivity(), getString(R.string.error_call_webservice));
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(getActivity(), "UpdateSubStepThree", "onPostExecute", e.toString());
            }
        }
    }

    /**
     * Fills the form from the first bean in SharedData.subInfoUpdate. With no bean, the fields
     * keep their layout defaults and only the province row visibility and the snapshot are set.
     */
    private void handleUIGetFromInstant() {
        List<UpdateSubBean> subInfoUpdate = SharedData.getInstance().subInfoUpdate;
        if (subInfoUpdate != null && !subInfoUpdate.isEmpty()) {

            UpdateSubBean subBean = subInfoUpdate.get(0);
            idType = subBean.getIdType();
            // Types "1" and "3" start locked with the edit icon shown, since isEdit is false here.
            // Every other type starts editable with the icon hidden.
            if ("1".equalsIgnoreCase(idType) || "3".equalsIgnoreCase(idType)) {
                setEnableFields(isEdit);
                imageView_edit_info.setVisibility(View.VISIBLE);
            } else {
                setEnableFields(true);
                imageView_edit_info.setVisibility(View.GONE);
            }

            encodeFrontImage = subBean.getEncodeFrontImage();
            encodeBackImage = subBean.getEncodeBackImage();
            encodeSelfieImage = subBean.getEncodeWithFaceImage();

            imageFrontBitmap = subBean.getFrontImage();
            imageBackBitmap = subBean.getBackImage();
            imageSelfieBitmap = subBean.getWithFaceImage();

            // Each image view is only set when its bitmap is present, so a missing image keeps the
            // layout default.
            if (imageFrontBitmap != null) {
                imageView_front_Picture.setImageBitmap(imageFrontBitmap);
            }
            if (imageBackBitmap != null) {
                imageView_back_Picture.setImageBitmap(imageBackBitmap);
            }
            if (imageSelfieBitmap != null) {
                imageView_selfie_Picture.setImageBitmap(imageSelfieBitmap);
            }
            if ("1".equalsIgnoreCase(idType) || "3".equalsIgnoreCase(idType)) {
                //auto detect
                fullName = subBean.getFullName();
                if ((fullName != null) && (!fullName.equals(""))) {
                    editText_full_name.setText(subBean.getFullName());
                } else {
                    editText_full_name.setText("");
                }
                dob = subBean.getDob();
                if (!TextUtils.isEmpty(dob)) {
                    textView_dob.setText(subBean.getDob());
                } else {
                    textView_dob.setText("");
                }
                gender = subBean.getGender();
                if ((gender != null) && (!gender.equals(""))) {
                    // Any non-empty gender other than "m", in any case, checks the female box.
                    if (subBean.getGender().equalsIgnoreCase("m")) {
                        checkBox_male.setChecked(true);
                        checkBox_female.setChecked(false);
                    } else {
                        checkBox_male.setChecked(false);
                        checkBox_female.setChecked(true);
                    }
                } else {
                    checkBox_male.setChecked(false);
                    checkBox_female.setChecked(false);
                }
                // The raw province string is kept as the address before province is reduced to a
                // code below.
                address = subBean.getProvince();
                province = subBean.getProvince();
                if (province != null) {
                    // For type "1" the text after the last comma is trimmed and its periods
                    // removed, e.g. "A, B, C." gives "C". getProvinceCode then maps it to an
                    // English name and a code; when nothing matches, the cleaned text is used as
                    // both.
                    if (idType.equals("1")) {
                        String[] rawProvince = province.split(",");
                        if (rawProvince.length > 0) {
                            province = rawProvince[rawProvince.length - 1].trim().replace(".", "");
                        }
                        Pair<String, String> pairProvince = getProvinceCode(province);
                        province = pairProvince.second;
                        textView_province.setText(pairProvince.first);
                    } else {
                        // For other types the raw value stays in province and is only translated
                        // for display through GetServiceString.
                        GetServiceString getServiceString = new GetServiceString();
                        String provinceName = getServiceString.getMessage(getActivity(), province);
                        textView_province.setText(provinceName);
                    }
                } else {
                    textView_province.setText("");
                }
                idType = subBean.getIdType();
                idNo = subBean.getIdNumber();
                if (idNo != null) {
                    editText_id_number.setText(idNo);
                } else {
                    editText_id_number.setText("");
                }


            } else {
                //manual detect
                dob = "";
            }
        }

        // When there is no bean, idType stays empty and the province row is shown.
        if ("3".equalsIgnoreCase(idType)) {
            textView_province_layout.setVisibility(View.GONE);
        } else {
            textView_province_layout.setVisibility(View.VISIBLE);
        }
        // When neither box is checked the snapshot records "f". The concatenation order must match
        // the one in isDetect: name, ID, dob, province code, gender.
        String gdr = checkBox_male.isChecked() ? "m" : "f";
        originalData = editText_full_name.getText().toString() + editText_id_number.getText().toString() + textView_dob.getText().toString() + province + gdr.toLowerCase();
    }

    /**
     * The icon shows the check image while editable and the edit image while locked. The ID number
     * field ignores the argument and is editable only for idType "9".
     */
    private void setEnableFields(boolean enabled) {
        if (enabled) {
            isEdit = false;
            imageView_edit_info.setImageResource(R.drawable.ic_check_edi_info);
        } else {
            isEdit = true;
            imageView_edit_info.setImageResource(R.drawable.ic_edit_info);
        }

        imageView_front_Picture.setEnabled(enabled);
        imageView_back_Picture.setEnabled(enabled);
        editText_full_name.setEnabled(enabled);
        textView_dob.setEnabled(enabled);
        checkBox_male.setEnabled(enabled);
        checkBox_female.setEnabled(enabled);
        textView_province.setEnabled(enabled);
        if ("9".equalsIgnoreCase(idType)) {
            editText_id_number.setEnabled(true);
        } else {
            editText_id_number.setEnabled(false);
        }
    }

    // Returns "1" when the entered data is unchanged from the data loaded on start
    private String isDetect(String name, String idno, String dobC, String pvC, String gdr) {
        // Example: for an unchanged record, the trimmed inputs plus the unchanged province code
        // and gender rebuild the snapshot string exactly, giving "1".
        String currentData = name + idno + dobC + pvC + gdr.toLowerCase();

        if (originalData.equals(currentData)) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Returns the English province name and its code for the given text. The first English name
     * that contains the text, ignoring case, wins; with no match the input comes back as both name
     * and code.
     */
    private Pair<String, String> getProvinceCode(String province) {
        String[] provinceCodeItemArr = getResources().getStringArray(R.array.province_code_item);
        String[] provinceItemsArr;
        Configuration localeConfig;
        // Province names are matched in English regardless of the app locale
        localeConfig = new Configuration(getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            localeConfig.setLocale(new Locale("en"));
            provinceItemsArr = act.createConfigurationContext(localeConfig).getResources().getStringArray(R.array.province_items);
        } else {
            localeConfig.locale = new Locale("en");
            Resources localeResources = new Resources(act.getAssets(), act.getResources().getDisplayMetrics(), localeConfig);
            provinceItemsArr = localeResources.getStringArray(R.array.province_items);
        }
        String provinceCode = province;
        // Codes are read from the current resources and names from the English copy, so both
        // arrays must list provinces in the same order for index i to pair them.
        for (int i = 0; i < provinceItemsArr.length; i++) {
            if (provinceItemsArr[i].toLowerCase().contains(province.toLowerCase())) {
                province = provinceItemsArr[i];
                provinceCode = provinceCodeItemArr[i];
                break;
            }
        }

        return new Pair<>(province, provinceCode);
    }

}
