/*
 * Shows a form prefilled from the shared customer record so the user can confirm or edit full
 * name, birth date, gender and province. It then sends a registration request built from those
 * values plus the isdn and serial held in SharedData. Submitting opens a confirmation dialog;
 * accepting builds an XML body with createRequest and hands it to CallWSAsynTask, which calls the
 * gateway off the main thread and turns the numeric result and gateway codes into a dialog. The
 * birth date lives in static fields so the static SelectDateFragment can read and update it,
 * always as day/month/year text.
 */
package com.alnerix.mdealer.registerSubStep;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import com.alnerix.mdealer.BO.Cus;
import com.alnerix.mdealer.BO.ProvinceBean;
import com.alnerix.mdealer.BO.RegisterSubRequest;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.updateSubStep.ProvinceListAdapter;
import com.alnerix.mdealer.utils.AlertDialog;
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

/**
 * Serves as its own click and checked-change listener and dispatches on the view id, so every view
 * wired in onCreateView must have a case below.
 */
public class RegisterSubStepConfirm extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Activity act;
    private Button btn_submit;
    private EditText editText_full_name, editText_id_number;
    private CheckBox checkBox_male, checkBox_female;
    /**
     * Static so the nested static date picker can write to it. It points at the view of whichever
     * instance ran onCreateView last.
     */
    private static TextView textView_dob;
    /**
     * Shared with SelectDateFragment, which splits it on slashes to seed the picker, so it must
     * stay in day/month/year form.
     */
    private static String dob = "";
    private ImageView imageView_back;
    private TextView textView_back, textView_province;
    /**
     * province holds the key from the customer record or the code picked in the list, while
     * textView_province shows the display name.
     */
    private String fullName = "", gender = "", province = "", cusIsdn = "", idType = "", idNo = "";
    ConnectionDetector cd;
    /**
     * sdf is the display and request format; sdf1 parses the date part of the record's birth date,
     * e.g. 1990-05-17 becomes 17/05/1990.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
    Boolean isInternetPresent = false;
    /**
     * Prevents the offline warning from stacking: it is set when that dialog opens and cleared
     * when its OK button is pressed.
     */
    boolean isOnDailog = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because CallWSAsynTask builds its request object and progress dialog from this
        // reference.
        act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.register_sub_step_confirm, container, false);
        cd = new ConnectionDetector(getActivity());
        // Only shows the offline warning; the boolean result is not used here.
        internet_Detection();
        btn_submit = (Button) root.findViewById(R.id.btn_submit);
        editText_full_name = (EditText) root.findViewById(R.id.editText_full_name);
        textView_province = (TextView) root.findViewById(R.id.textView_province);
        editText_id_number = (EditText) root.findViewById(R.id.editText_id_number);
        // Display only: the request sends idNo from the record, not this field's text.
        editText_id_number.setEnabled(false);
        textView_dob = (TextView) root.findViewById(R.id.textView_dob);
        checkBox_male = (CheckBox) root.findViewById(R.id.checkBox_male);
        checkBox_female = (CheckBox) root.findViewById(R.id.checkBox_female);
        imageView_back = (ImageView) root.findViewById(R.id.imageView_back);
        textView_back = (TextView) root.findViewById(R.id.textView_back);


        btn_submit.setOnClickListener(this);
        textView_dob.setOnClickListener(this);
        checkBox_male.setOnCheckedChangeListener(this);
        checkBox_female.setOnCheckedChangeListener(this);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);
        textView_province.setOnClickListener(this);

        // Cleared first so a value left by an earlier instance is not reused when the record has
        // no birth date or there is no record.
        dob = "";
        Cus customerInfo = SharedData.getInstance().customerInfo;
        if (customerInfo != null) {
            cusIsdn = customerInfo.getLstIsdn();
            fullName = customerInfo.getName();
            if (fullName != null && !fullName.equals("")) {
                editText_full_name.setText(fullName);
            } else {
                editText_full_name.setText("");
            }
            dob = customerInfo.getBirthDate();
            if (dob != null && !dob.equals("")) {
                // Expects a timestamp containing a T; only the part before it is reparsed.
                dob = dob.substring(0, dob.indexOf("T"));
                try {
                    Date changeDate = sdf1.parse(dob);
                    dob = sdf.format(changeDate);
                    textView_dob.setText(dob);
                } catch (ParseException e) {
                    textView_dob.setText("");
                    e.printStackTrace();
                }
            } else {
                textView_dob.setText("");
            }

            gender = customerInfo.getSex();
            // The checked-change listener is already registered, so these setChecked calls also
            // set gender: a record sex of M becomes m, and any other non-empty value such as X
            // checks female and becomes f.
            if (gender != null && !gender.equals("")) {
                if (gender.equalsIgnoreCase("m")) {
                    checkBox_male.setChecked(true);
                    checkBox_female.setChecked(false);
                } else {
                    checkBox_male.setChecked(false);
                    checkBox_female.setChecked(true);
                }
            } else {
                // Both boxes stay unchecked, and gender keeps the record's null or empty value
                // until the user picks one.
                checkBox_male.setChecked(false);
                checkBox_female.setChecked(false);
            }

            province = customerInfo.getProvince();
            if (province != null) {
                GetServiceString strService = new GetServiceString();
                // Turns the stored province key into the name shown to the user.
                String provinceName = strService.getMessage(getActivity(), province);
                textView_province.setText(provinceName);
            } else {
                textView_province.setText("");
            }
            // Kept as text because the request takes the id type as a string.
            idType = String.valueOf(customerInfo.getIdType());
            idNo = customerInfo.getIdNo();
            if (idNo != null) {
                editText_id_number.setText(idNo);
            } else {
                editText_id_number.setText("");
            }
        }

        return root;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                doSubmit();
                break;
            case R.id.textView_dob:
                // The picker writes the chosen date straight into the static dob and textView_dob.
                DialogFragment dFragment = new SelectDateFragment();
                dFragment.show(getFragmentManager(), "DatePicker");
                break;
            case R.id.textView_back:
                // The text link goes through the activity's back handling, while the image below
                // pops the fragment back stack directly.
                getActivity().onBackPressed();
                break;
            case R.id.imageView_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.textView_province:
                showListOfProvince();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedData.getInstance().update_saveBack = 3;
    }

    private void doSubmit() {
        // Any exception while showing the dialog is logged locally and through SaveBugLog instead
        // of propagating.
        try {
            showConfirmRegister();
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(),"RegisterSubStepConfirm", "doSubmit", e.toString());
        }
    }

    private void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must either send the
     * request or leave the flow through MainActivity.
     */
    private void showConfirmRegister() {
        new LovelyStandardDialog(getActivity(), R.style.TintTheme)
                .setTopColorRes(R.color.main_darker_color)
                .setIcon(R.drawable.ic_action_about)
                .setCancelable(false)
                .setTitle(R.string.notification)
                .setMessage(R.string.confirm_register_sub)
                .setPositiveButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String request = createRequest();
                        // An empty string is createRequest's failure signal, so no request is
                        // started.
                        if (request.isEmpty()) {
                            AlertDialog.infoDialog(getActivity(), getString(R.string.error_call_webservice));
                            return;
                        }
                        CallWSAsynTask task = new CallWSAsynTask();
                        // The first argument 1 selects the send branch in doInBackground; the
                        // second is the XML body.
                        task.execute("1", request);
                        isOnDailog = false;
                    }
                })
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                        // Clears this activity and the ones below it in the task, so MainActivity
                        // starts fresh with no way back to this form.
                        getActivity().finishAffinity();
                        isOnDailog = false;
                    }
                })
                .show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the two boxes mutually exclusive. Unchecking the checked box leaves gender at its
        // last value, so unticking male still sends m.
        switch (buttonView.getId()) {
            case R.id.checkBox_female:
                if (checkBox_female.isChecked()) {
                    gender = "f";
                    checkBox_male.setChecked(false);
                }
                break;
            case R.id.checkBox_male:
                if (checkBox_male.isChecked()) {
                    gender = "m";
                    checkBox_female.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a full-screen, untitled dialog listing every province, sorted by name; picking one
     * updates the form and closes it.
     */
    private void showListOfProvince() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.list_province);
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        final ListView listView = (ListView) dialog.findViewById(R.id.listView_province);
        final ArrayList<ProvinceBean> lstProvice = new ArrayList<ProvinceBean>();
        final ArrayList<ProvinceBean> tmpLstClone = new ArrayList<ProvinceBean>();

        String[] provinceName = getResources().getStringArray(R.array.province_items);
        // Names and codes are paired by index, so the code array must be at least as long as the
        // name array.
        String[] provinceCode = getResources().getStringArray(R.array.province_code_item);
        for (int i = 0; i < provinceName.length; i++) {
            ProvinceBean provinceBean = new ProvinceBean(provinceName[i], provinceCode[i]);
            lstProvice.add(provinceBean);
        }

        // The sort runs after pairing, so each code moves with its name and the adapter positions
        // match the sorted order.
        Collections.sort(lstProvice, new Comparator<ProvinceBean>() {
            public int compare(ProvinceBean obj1, ProvinceBean obj2) {
                return obj1.getProvinceName().compareToIgnoreCase(obj2.getProvinceName());
            }
        });

        ProvinceListAdapter adapter = new ProvinceListAdapter(getActivity(), R.layout.province_list_adapter, lstProvice);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String province;
                String code;
                // The clicked position is looked up in tmpLstClone when it has entries, otherwise
                // in the sorted lstProvice that backs the adapter.
                if (!tmpLstClone.isEmpty()) {
                    province = tmpLstClone.get(position).getProvinceName();
                    code = tmpLstClone.get(position).getProvinceCode();
                } else {
                    province = lstProvice.get(position).getProvinceName();
                    code = lstProvice.get(position).getProvinceCode();
                }
                setProvince(province, code);
                dialog.dismiss();
            }
        });
        // Done closes the list without changing the current province.
        LinearLayout linear_done = (LinearLayout) dialog.findViewById(R.id.linear_done);
        linear_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A null name is ignored. Otherwise the view shows the name and the field stores the code that
     * goes into the request.
     */
    private void setProvince(String province, String code) {
        if (province != null) {
            textView_province.setText(province);
            this.province = code;
        }
    }

    /**
     * Builds the request XML from shared data and form state. It returns an empty string on any
     * exception, which the caller treats as a failure.
     */
    private String createRequest() {

        try {
            // Reads the value stored under key 1 in private preferences; if it is missing, an
            // empty string is sent.
            String dealerIsdn = getActivity().getSharedPreferences(String.valueOf(Context.MODE_PRIVATE), Context.MODE_PRIVATE).getString("1", "");
            SharedData data = SharedData.getInstance();
            RegisterSubRequest obj = new RegisterSubRequest();
            // Empty isdn and serial values are sent as null rather than as empty strings.
            if (data.isdn != null && !data.isdn.isEmpty()) {
                obj.setIsdn(data.isdn);
            } else {
                obj.setIsdn(null);
            }
            if (data.serial != null && !data.serial.isEmpty()) {
                obj.setSerial(data.serial);
            } else {
                obj.setSerial(null);
            }
            obj.setDealerIsdn(dealerIsdn);
            obj.setToken(Login.token);
            obj.setIdType(idType);
            // The name comes from the editable field; every other value comes from fields set at
            // load time or by the pickers.
            obj.setFullName(editText_full_name.getText().toString().trim());
            obj.setIdNumber(idNo);
            // Either the record date such as 17/05/1990 or a picker date without zero padding such
            // as 5/3/1990.
            obj.setDob(dob);
            obj.setSex(gender);
            obj.setProvince(province);

            RequestGatewayWS req = new RequestGatewayWS(getActivity());
            String xml = req.parseObjectToXML(obj);
            // The order matters. The lstImage and wrapper tags are stripped first, then each image
            // element is renamed to lstImage. Running the rename first would let the removal
            // delete the renamed tags. A body of registerSubRequest, isdn, lstImage, image a ends
            // up as isdn followed by lstImage a.
            xml = xml.replaceAll("<lstImage>", "");
            xml = xml.replaceAll("</lstImage>", "");
            xml = xml.replaceAll("<registerSubRequest>","");
            xml = xml.replaceAll("</registerSubRequest>","");
            xml = xml.replaceAll("<image>","<lstImage>");
            xml = xml.replaceAll("</image>","</lstImage>");
            return xml;
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            // On any failure an empty body is returned, and the caller shows an error instead.
            return "";
        }
    }


    /**
     * Takes a mode string and the XML body. It returns 0 when offline or on an exception, the
     * gateway call's code for mode 1, and the negated mode for any other mode.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private ProgressDialog progress = null;
        private RequestGatewayWS req;
        /**
         * Field initializers run in the constructor, so the preferences are read on the calling
         * thread while the fragment is still attached.
         */
        String dealerIsdn = getActivity().getSharedPreferences(String.valueOf(Context.MODE_PRIVATE), Context.MODE_PRIVATE).getString("1", "");
        SharedData data = SharedData.getInstance();

        /**
         * Shows the progress dialog at construction, so the task must be created on the UI thread.
         * Back can dismiss the dialog, but that does not stop the request.
         */
        public CallWSAsynTask() {
            super();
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
            // When there is no connection, result stays 0 and onPostExecute shows the internet
            // error.
            boolean hasConnection = Utils.hasConnection(act);

            if (hasConnection) {
                int begin = Integer.parseInt(params[0]);
                if (begin == 1) {
                    try {
                        String request = params[1];
                        // The body must be attached before sendRequestWSLog sends it.
                        req.addObject(request);
                        // A readable summary of the request passed along for logging.
                        String desc = "serial: " + data.serial + ", "
                                + "isdn: " + data.isdn + ", "
                                + "fullName: " + fullName + ", "
                                + "dob: " + dob + ", "
                                + "idNo: " + idNo + ", "
                                + "dealerIsdn: " + dealerIsdn;
                        int res = req.sendRequestWSLog(getActivity(),
                                "https://apigw.operator.example/apigw?wsdl",
                                "updateInfoByExistsCustIdMulti",
                                "RegisterAsubStepConfirm", Login.token,
                                "doInBackground", desc);
                        // begin is 1 here, so result equals res. An exception leaves result at 0,
                        // which is then reported as a connection error.
                        result = begin * res;
                    } catch (Exception e) {
                        Log.e("Error: ", e.toString());
                        new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepConfirm", "doInBackground", e.toString());
                    }
                } else {
                    // For example, mode 2 returns -2, which onPostExecute reports as a web service
                    // error.
                    result = begin * -1;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Closed first so every outcome below is shown without the spinner.
            progress.dismiss();
            try {
                // A positive value means the call returned; the gateway's own codes then decide
                // between success and failure.
                if (integer > 0) {
                    String errorGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messCode = req.getMessageCode();
                    GetServiceString strServ = new GetServiceString();
                    String mess = strServ.getMessage(getActivity(), messCode);
                    // Success needs both errorGW and errorCode to be exactly 0. A null or any
                    // other value shows the mapped message as a warning, or a generic error when
                    // there is no mapped text.
                    if (errorGW == null || !errorGW.equals("0") || errorCode == null || !errorCode.equals("0")) {
                        if (mess != null && !mess.isEmpty()) {
                            if ("3".equals(errorGW)) {
                                new AlertDialog().warningDialog(getActivity(), mess);
                            } else {
                                new AlertDialog().warningDialog(getActivity(), mess);
                            }
                        } else {
                            mess = getString(R.string.error_call_webservice);
                            new AlertDialog().infoDialog(getActivity(), mess);
                        }
                    } else {
                        // The success dialog appears only for result 1, and its OK restarts
                        // MainActivity the same way the cancel path does.
                        if (integer == 1) {
                            new LovelyStandardDialog(getActivity(), R.style.TintTheme)
                                    .setTopColorRes(R.color.main_darker_color)
                                    .setIcon(R.drawable.ic_action_about)
                                    .setCancelable(false)
                                    .setTitle(R.string.notification)
                                    .setMessage(mess)
                                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                                            getActivity().finishAffinity();
                                            isOnDailog = false;
                                        }
                                    }).show();
                        }
                    }
                } else {
                    String message = "";
                    // 0 comes from having no connection or from an exception in the background
                    // call; negative values come from an unknown mode.
                    if (integer == 0) {
                        message = getString(R.string.error_connect_internet);
                        new AlertDialog().infoDialog(getActivity(), message);
                    } else {
                        message = getString(R.string.error_call_webservice);
                        new AlertDialog().infoDialog(getActivity(), message);
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepConfirm", "onPostExecute", e.toString());
            }
        }
    }


    /**
     * Static, so it holds no reference to the fragment and works through the static dob and
     * textView_dob.
     */
    public static class SelectDateFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Parses day/month/year into the picker's start date. Parts that are not numbers throw
            // NumberFormatException.
            if (dob != null && !dob.equals("")) {
                String[] date = dob.split("/");
                if (date.length == 3) {
                    year = Integer.parseInt(date[2]);
                    // DatePickerDialog months start at zero, so 17/05/1990 opens as year 1990,
                    // month 4, day 17.
                    month = Integer.parseInt(date[1]) - 1;
                    day = Integer.parseInt(date[0]);
                }
            }
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Adds the 1 back so the stored text uses calendar month numbers.
            populateSetDate(year, month + 1, day);
        }

        public void populateSetDate(int year, int month, int day) {
            // The text is not zero-padded: 5 March 1990 becomes 5/3/1990, which still splits into
            // three parts when the picker reopens.
            textView_dob.setText(day + "/" + month + "/" + year);
            dob = day + "/" + month + "/" + year;
        }
    }

    /**
     * Returns true when connected. Otherwise it shows at most one offline dialog at a time and
     * returns false, including when the check throws.
     */
    private boolean internet_Detection() {
        boolean result = false;
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                result = true;
            } else {
                if (!isOnDailog) {
                    new LovelyStandardDialog(getActivity(), R.style.TintTheme)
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
                            }).show();
                    isOnDailog = true;
                }
            }
        } catch (Exception e) {
            result = false;
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "UpdateSubStepThree", "internet_Detection", e.toString());
        }
        return result;
    }

}
