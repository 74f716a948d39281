/*
 * Runs the first step of registering a subscriber: the user either opens the barcode reader or
 * types a 19-character SIM serial or a phone number (ISDN), optionally with a PUK, and the input
 * is checked locally before a checkSubIsdn request goes out on a background task. The isScan field
 * switches the layout between scanning (1) and manual entry (0); only owner type "2" keeps the
 * checkbox that toggles it, and every other owner type starts in manual mode. Data passes through
 * the SharedData singleton: doScan clears its serial, onResume reads it back into the serial
 * field, and doNext writes serial and isdn before the request. A successful reply stores a
 * one-item RegisterSubBean list there and replaces this fragment with RegisterSubCheckFragment for
 * owner type "1" or RegisterSubStepThree otherwise, while internet_Detection gates every Next
 * press.
 */
package com.alnerix.mdealer.registerSubStep;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.RegisterSubBean;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.barcodeReader.ReadBarcode;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.CheckSIM;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.List;

public class RegisterSubStepOne extends Fragment implements View.OnClickListener {
    /**
     * The serial and ISDN fields act as alternatives: the click handlers clear and disable one
     * whenever the other is enabled, and doNext sends the serial when it is non-empty, otherwise
     * the ISDN.
     */
    private EditText editText_inputSerial, editText_inputIsdn, editTxtPUK;
    private LinearLayout linear_scan, linear_inputSerial, linear_inputIsdn, linear_PUK,
            linear_Serial_Number, linear_Isnd,lenear_Puk,linearOrbyPhone;
    private Button btn_next;
    private ImageView imageView_back,imgCheckboxScan,imgUnCheckboxScan;
    private TextView textView_back;
    private Activity act;
    private String ownerType;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Set while the no-internet dialog from internet_Detection is on screen and cleared by its OK
     * button, so repeated failed checks show one dialog rather than stacking several.
     */
    boolean isOnDailog = false;
    private LinearLayout linearCheckBoxScan;
    /**
     * 1 means scan mode, where the serial can only arrive through the barcode reader; 0 means
     * manual entry of serial, ISDN and PUK. It is sent to the server as the isScan parameter and,
     * when 0 for owner type "2", makes a PUK mandatory in doNext.
     */
    int isScan=1;
    /**
     * Inflates the layout, wires every tappable view to onClick and empties the three inputs.
     * internet_Detection is called here only for its side effect, so a missing connection already
     * shows the dialog when the screen opens. Owner types other than "2" get manual mode straight
     * away: the scan checkbox and PUK row are hidden while the ISDN row and the linearOrbyPhone
     * row stay visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.register_sub_step_one, container, false);
        // Keeps the soft keyboard hidden when the fragment appears; the click handlers open it
        // explicitly through openKeyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        cd = new ConnectionDetector(getActivity());
        act =getActivity();
        ownerType= SharedData.getInstance().ownerType;
        internet_Detection();
        linear_scan = (LinearLayout) rootView.findViewById(R.id.linear_scan);
        editText_inputSerial = (EditText) rootView.findViewById(R.id.editText_inputSerial);
        editText_inputIsdn = (EditText) rootView.findViewById(R.id.editText_inputIsdn);
        linear_inputSerial = (LinearLayout) rootView.findViewById(R.id.linear_inputSerial);
        linear_inputIsdn = (LinearLayout) rootView.findViewById(R.id.linear_inputIsdn);
        linear_PUK = (LinearLayout) rootView.findViewById(R.id.linear_PUK);
        btn_next = (Button) rootView.findViewById(R.id.btn_next);
        imageView_back = (ImageView) rootView.findViewById(R.id.imageView_back);
        textView_back = (TextView) rootView.findViewById(R.id.textView_back);
        editTxtPUK =(EditText) rootView. findViewById(R.id.editTxtPUK);

        imgCheckboxScan =(ImageView) rootView.findViewById(R.id.imgCheckboxScan);
        imgUnCheckboxScan =(ImageView) rootView.findViewById(R.id.imgUnCheckboxScan);
        linear_Serial_Number =(LinearLayout)rootView.findViewById(R.id.linear_Serial_Number);
        linear_Isnd =(LinearLayout)  rootView.findViewById(R.id.linear_Isnd);
        lenear_Puk =(LinearLayout)  rootView.findViewById(R.id.lenear_Puk);
        linearOrbyPhone=(LinearLayout)  rootView.findViewById(R.id.linearOrbyPhone);
        linearCheckBoxScan=(LinearLayout)  rootView.findViewById(R.id.linearCheckBoxScan);
        linear_scan.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);
        linear_inputSerial.setOnClickListener(this);
        linear_inputIsdn.setOnClickListener(this);
        linear_PUK.setOnClickListener(this);
        imgCheckboxScan.setOnClickListener(this);
        imgUnCheckboxScan.setOnClickListener(this);
        editText_inputIsdn.setText("");
        editTxtPUK.setText("");
        editText_inputSerial.setText("");
        // ownerType is read from SharedData with equals and no null check, so it must be set
        // before this fragment is created.
        if(!SharedData.getInstance().ownerType.equals("2"))
        {
            isScan=0;
            linearCheckBoxScan.setVisibility(View.GONE);
            linearOrbyPhone.setVisibility(View.VISIBLE);
            lenear_Puk.setVisibility(View.GONE);
            linear_Isnd.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * Each tappable area swaps which input is active. Tapping the serial area (manual mode only)
     * hides it, shows the ISDN area, clears and disables the ISDN field and enables the serial
     * field; tapping the ISDN area does the reverse. The checkbox images switch isScan and rebuild
     * the layout, and Next validates and sends through doNext only when internet_Detection reports
     * a connection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_inputSerial:
                // In scan mode the serial must come from the barcode reader, so tapping the
                // typed-serial area does nothing.
                if(isScan==0) {
                    linear_inputSerial.setVisibility(View.GONE);
                    linear_inputIsdn.setVisibility(View.VISIBLE);
                    editText_inputIsdn.setText("");

                    editText_inputIsdn.setEnabled(false);
                    editText_inputSerial.setEnabled(true);
                    editText_inputSerial.requestFocus();
                    // The fixed 7-digit prefix is filled in only when the field is empty, so text
                    // already typed is kept; setSelection(7) puts the cursor right after it, and
                    // the user types the remaining 12 digits to reach the 19 that doNext demands.
                    if (editText_inputSerial.getText().toString().trim().length() == 0) {
                        editText_inputSerial.setText("8985508");
                        editText_inputSerial.setSelection(7);
                    }
                    openKeyboard();
                }
              break;

            case R.id.linear_inputIsdn:
                linear_inputIsdn.setVisibility(View.GONE);
                linear_inputSerial.setVisibility(View.VISIBLE);
                editText_inputSerial.setText("");
                editText_inputSerial.setEnabled(false);
                editText_inputIsdn.setEnabled(true);
                editText_inputIsdn.requestFocus();
                openKeyboard();
                break;

            // Enables the PUK field and disables the serial field without clearing it, so a serial
            // already entered is still sent along with the PUK.
            case R.id.linear_PUK:
                linear_PUK.setVisibility(View.GONE);
                linear_inputSerial.setVisibility(View.VISIBLE);
                editText_inputSerial.setEnabled(false);
                editTxtPUK.setEnabled(true);
                editTxtPUK.requestFocus();
                openKeyboard();
                break;

            // Ticked checkbox tapped: switch to manual mode. The scan area is disabled, the serial
            // field becomes editable with a numeric keyboard and the fixed prefix (cursor after
            // its 7 characters), and the ISDN and PUK rows appear.
            case R.id.imgCheckboxScan:
                isScan=0;
                imgUnCheckboxScan.setVisibility(View.VISIBLE);
                imgCheckboxScan.setVisibility(View.GONE);
                linear_scan.setEnabled(false);
                linearOrbyPhone.setVisibility(View.VISIBLE);
                linear_Serial_Number.setVisibility(View.VISIBLE);
                editText_inputSerial.setEnabled(true);
                editText_inputSerial.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText_inputSerial.setText("8985508");
                editText_inputSerial.setSelection(7);
                linear_Isnd.setVisibility(View.VISIBLE);
                lenear_Puk.setVisibility(View.VISIBLE);
                // Replaces the Next listener set in onCreateView; from now on a press without
                // connection shows only internet_Detection's own dialog, not the extra info dialog
                // of the btn_next case below.
                btn_next.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        if(internet_Detection())
                        {
                            doNext(isScan);
                        }
                    }
                });
                break;
            // Unticked checkbox tapped: back to scan mode. Both inputs are cleared and the serial
            // field disabled, so only a scanned serial loaded in onResume can be sent; the ISDN,
            // PUK and linearOrbyPhone rows are hidden.
            case R.id.imgUnCheckboxScan:
                isScan=1;
                imgCheckboxScan.setVisibility(View.VISIBLE);
                imgUnCheckboxScan.setVisibility(View.GONE);
                linear_scan.setEnabled(true);
                linear_Serial_Number.setVisibility(View.VISIBLE);
                editText_inputSerial.setText("");
                editText_inputIsdn.setText("");
                editText_inputSerial.setEnabled(false);
                linear_Isnd.setVisibility(View.GONE);
                lenear_Puk.setVisibility(View.GONE);
                linearOrbyPhone.setVisibility(View.GONE);

                btn_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(internet_Detection())
                        {
                            doNext(isScan);
                        }
                    }
                });

                break;
            case R.id.linear_scan:
                doScan();
                break;

            // Reached only while the listener from onCreateView is still in place; after a
            // checkbox tap the anonymous listeners take over the Next button.
            case R.id.btn_next:
                if(internet_Detection())
                {
                    doNext(isScan);
                }else
                {
                    AlertDialog.infoDialog(getActivity(),getString(R.string.error_connect_internet));
                }
                break;
            case R.id.imageView_back:
                getActivity().onBackPressed();
                break;
            case R.id.textView_back:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }
     /**
      * toggleSoftInput flips the keyboard state, so calling it while the keyboard is already
      * showing hides it.
      */
     public void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
     }

    /**
     * Runs on first display and each time the user returns, for example after the barcode reader
     * started by doScan closes. Sets register_saveBack to 0, whereas RegisterSubStepThree sets it
     * to 1. A non-empty SharedData.serial is shown in the editable serial field with its tap-area
     * hidden; otherwise both fields are cleared and disabled and both tap-areas shown. Either way
     * the ISDN field is emptied and disabled.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedData.getInstance().register_saveBack =0;
        String serialNo = SharedData.getInstance().serial;
        // serial must not be null here since equals is called on it; doScan sets it to "" and
        // doNext to the trimmed field text.
        if (!serialNo.equals("")) {
            editText_inputSerial.setText(serialNo);
            linear_inputIsdn.setVisibility(View.VISIBLE);
            linear_PUK.setVisibility(View.VISIBLE);
            editText_inputIsdn.setText("");

            editText_inputIsdn.setEnabled(false);
            linear_inputSerial.setVisibility(View.GONE);
            editText_inputSerial.setEnabled(true);

        } else {       // if data is not exist
            linear_inputIsdn.setVisibility(View.VISIBLE);
            linear_PUK.setVisibility(View.VISIBLE);
            editText_inputIsdn.setText("");
            editText_inputIsdn.setEnabled(false);
            linear_inputSerial.setVisibility(View.VISIBLE);
            editText_inputSerial.setText("");
            editText_inputSerial.setEnabled(false);
        }
    }
    /**
     * Clears SharedData.serial before launching the reader, so if nothing is written to it
     * meanwhile, onResume finds it empty on return and leaves the serial field blank.
     */
    public void doScan() {

        try {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


            SharedData.getInstance().serial = "";

            Intent readBarcodeScreen = new Intent(getActivity(),
                    ReadBarcode.class);
            readBarcodeScreen.putExtra("showList", "1");
            startActivity(readBarcodeScreen);

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepOne", "doScan", ex.toString());
        }

    }

    public void showMessage(String message) {

        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Validates before sending. Both fields empty shows the step hint. A non-empty serial takes
     * priority and must be exactly 19 characters; otherwise the ISDN must pass
     * CheckSIM.checkPrefix. In manual mode for owner type "2" an empty PUK is refused. The request
     * parameters are positional: "1" (request type), serial, isdn, dealer ISDN, PUK and isScan as
     * a string, matching params[0] to params[5] in CallWSAsynTask.doInBackground.
     */
    public void doNext(int isScan) {
        try {
            hideKeyboard();

            String serialNumber = editText_inputSerial.getText().toString().trim();
            String isdn = editText_inputIsdn.getText().toString().trim();
            String puk = editTxtPUK.getText().toString().trim();
            String isScanRegister = String.valueOf(isScan);
            if (serialNumber.equals("") && isdn.equals(""))
                showMessage(getResources().getString(R.string.step_1_des_register));
            else {
                // Written before the length check and the request, so SharedData holds these
                // values even when either of them later fails.
                SharedData.getInstance().isdn = isdn;
                SharedData.getInstance().serial = serialNumber;
                String dealerIsdn;
                // get saved value
                SharedPreferences sharedpreferences = getActivity().getSharedPreferences("0", Context.MODE_PRIVATE);
                // The dealer ISDN comes from private preferences file "0" under key "1"; if
                // nothing was saved there it is "" and is sent as such.
                dealerIsdn = sharedpreferences.getString("1", "");

                if (!serialNumber.equals("")) {
                    // Example: the 7-digit prefix plus 12 typed digits gives 19 and passes; 18 or
                    // 20 characters shows the serial error instead.
                    if (serialNumber.length() != 19)
                        showMessage(getResources().getString(R.string.scan_serial_error));
                    else {
                        // Only manual mode for owner type "2" requires a PUK; in scan mode or for
                        // other owner types an empty PUK is sent as "".
                        if(isScan ==0 && puk.equals("") && SharedData.getInstance().ownerType.equals("2"))
                            showMessage(getResources().getString(R.string.empty_puk));
                        else{ new CallWSAsynTask().execute("1", serialNumber, isdn, dealerIsdn,puk,isScanRegister); }

                    }
                } else if (!CheckSIM.checkPrefix(isdn)) // if invalid isdn number
                    showMessage(getResources().getString(R.string.invalid_isdn));
                else {
                    // Same PUK rule as in the serial branch, applied only after the ISDN prefix
                    // check has passed.
                    if(isScan ==0 && puk.equals("") && SharedData.getInstance().ownerType.equals("2"))
                        showMessage(getResources().getString(R.string.empty_puk));
                    else { new CallWSAsynTask().execute("1", serialNumber, isdn, dealerIsdn,puk,isScanRegister); }
                }
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepOne", "doNext", ex.toString());
        }
    }

    /**
     * Shows a progress dialog from construction until onPostExecute, sends checkSubIsdn off the UI
     * thread and returns a status code: 0 means no connection, negative means the call failed,
     * positive means a reply arrived whose codes onPostExecute reads from the same req object. The
     * task must be created on the UI thread because its constructor shows the dialog.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Built with the activity captured in onCreateView; it collects parameters in
         * doInBackground and holds the reply codes read in onPostExecute, so each task instance
         * carries one request.
         */
        private RequestGatewayWS req = new RequestGatewayWS(act);
        private ProgressDialog progress = new ProgressDialog(act);

        public CallWSAsynTask() {
            progress.setCanceledOnTouchOutside(false);
            // The dialog can be closed with Back but not by touching outside it; closing it does
            // not cancel the running request.
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        /**
         * Returns 0 without contacting the server when Utils.hasConnection is false. Otherwise
         * params[0] selects the request; for type 1 the serial is sent when non-empty, else the
         * ISDN, together with the dealer ISDN, the token from Login, the PUK and isScan in both
         * cases.
         */
        protected Integer doInBackground(String... params) {
            boolean isConnected = Utils.hasConnection(act);
            //svCode = -1 error connect server
            //svCode = 0 not connect intenet
            //svCode > 0 successfull
            int svCode = 0;

            if (isConnected) {
                int type = Integer.parseInt(params[0]);
                int result = -1;
                switch (type) {
                    case 1://call checkSubIsdn
                        try {
                            if(!params[1].equals(""))
                             {
                                 req.addParam("serial", params[1]);
                                 req.addParam("dealerIsdn", params[3]);
                                 req.addParam("token", Login.token);
                                 req.addParam("puk",params[4]);
                                 req.addParam("isScan",params[5]);
                             }else
                             {
                                  req.addParam("isdn",params[2]);
                                  req.addParam("dealerIsdn", params[3]);
                                  req.addParam("token", Login.token);
                                 req.addParam("puk",params[4]);
                                 req.addParam("isScan",params[5]);
                                }



                            String wsTempPath = "https://apigw.example/apigw?wsdl";
                            // The log line keeps serial, ISDN and dealer ISDN but replaces a
                            // non-empty PUK with "****", so the PUK itself is not written to the
                            // log; an empty PUK is logged as empty.
                            String logContent = "serial: " + params[1] + "isdn: " + params[2] + ",dealerIsdn:" + params[3] + ", PUK: " + (params[4].isEmpty() ? "" : "****") + ", isScan: " + params[5];
                            result = req.sendRequestWSLog(getActivity(),
                                    wsTempPath, "checkSubIsdn", "RegisterSubStepOne", Login.token, "doInBackground", logContent);
                            // Only type 1 is ever passed, so svCode equals the gateway result. A
                            // positive value reaches the gateway error-code checks, and a negative
                            // one shows the web-service error. If addParam or the request throws,
                            // svCode is set to -1, so onPostExecute shows the web-service error.
                            svCode = type * result;

                        } catch (Exception ex) {
                            // -1 makes onPostExecute show the web-service error rather than the
                            // no-connection message that 0 would produce.
                            svCode = -1;
                            Log.e("Error: ", ex.toString());
                            new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepOne", "doInBackground", ex.toString());
                        }
                        break;
                    default:
                        svCode = type * result;
                        break;
                }
            }

            return svCode;
        }

        /**
         * Dismisses the progress dialog first, so it closes on every outcome. A positive code
         * counts as success only when both the gateway code and the service code equal "0"; for a
         * code of 1 the next fragment is shown and a one-item RegisterSubBean list is stored.
         * Otherwise the message key is translated through GetServiceString: service code "3" gives
         * a plain warning, other codes may add a count from the error description, and with no
         * translation the PUK keys or a generic service error are shown.
         */
        @Override
        protected void onPostExecute(Integer svCode) {
            super.onPostExecute(svCode);
            progress.dismiss();
            try {
                String errorName = "";
                if(svCode > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCodeWS = req.getErrorCode();
                    String errorMessageKey = req.getMessageCode();
                    String errorDescription = req.getErrorDecription();
                    errorName = new GetServiceString().getMessage(getActivity(), errorMessageKey);
                    // Both codes are null-checked first, so a reply missing either code falls into
                    // the error branch.
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCodeWS != null && errorCodeWS.equals("0")) {
                        //add list register
                        if(svCode==1) { // checkSubIsdn OK
                            // Owner type "1" goes to RegisterSubCheckFragment and every other
                            // value, including null, to RegisterSubStepThree; "1".equals avoids a
                            // null exception.
                            Fragment fragment = null;
                            // choose next step by owner type
                            if ("1".equals(SharedData.getInstance().ownerType)) {
                                fragment = new RegisterSubCheckFragment();
                            } else {
                                fragment = new RegisterSubStepThree();
                            }

                            // Added to the back stack, so Back returns to this step;
                            // commitAllowingStateLoss lets the transaction proceed even if the
                            // activity state was saved while the request was running.
                            FragmentManager fragmentManager = getFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment)
                                    .addToBackStack(null).commitAllowingStateLoss();
                            RegisterSubBean subInfoItem = new RegisterSubBean();
                            List<RegisterSubBean> subInfoRegister = new ArrayList<>();
                            // The serial is stored when non-empty, otherwise the ISDN, mirroring
                            // which of the two doInBackground sent.
                            String serialNumber = editText_inputSerial.getText().toString().trim();
                            String isdn = editText_inputIsdn.getText().toString().trim();
                            if(!serialNumber.equals(""))
                               subInfoItem.setSerial(serialNumber);
                            else
                                subInfoItem.setIsdn(isdn);
                            subInfoRegister.add(subInfoItem);
                            // Replaces any earlier list, so it holds exactly this one entry, which
                            // RegisterSubStepThree reads as element 0.
                            SharedData.getInstance().subInfoRegister = subInfoRegister;

                        }
                    } else { // if exit error code
                        if (errorName != null && !errorName.isEmpty()) {
                            if ("3".equals(errorCodeWS)) {
                                AlertDialog alert = new AlertDialog();
                                alert.warningDialog(getActivity(), errorName);
                            } else { // other errr
                                AlertDialog alert = new AlertDialog();
                                if(errorDescription != null && !errorDescription.equals("")){
                                    // Example: a description "limit:5" splits into two parts and
                                    // the warning reads errorName, then "5", then the subscribers
                                    // string; a description that does not split into exactly two
                                    // parts shows errorName alone.
                                    String[] parts = errorDescription.split(":");
                                    if (parts.length == 2)
                                        alert.warningDialog(getActivity(), errorName + " " + parts[1] + " " + getString(R.string.subscribers));
                                    else
                                        alert.warningDialog(getActivity(), errorName);

                                } else
                                    alert.warningDialog(getActivity(), errorName);
                            }

                        } else {
                            // Wrong Puk  Error Message
                            if("error.puk".equals(errorMessageKey))
                            {
                                // With no translated message, the two PUK message keys get their
                                // own texts and any other key falls back to the generic
                                // web-service error.
                                AlertDialog alert = new AlertDialog();
                                alert.infoDialog(getActivity(), getString(R.string.wrong_puk));
                            }
                            else if("error.empty.puk".equals(errorMessageKey))
                            {
                                AlertDialog alert = new AlertDialog();
                                alert.infoDialog(getActivity(), getString(R.string.empty_puk));
                            }
                            else
                            {
                                AlertDialog alert = new AlertDialog();
                                alert.infoDialog(getActivity(), getString(R.string.error_call_webservice));
                            }
                        }
                    }
                } else if(svCode == 0){
                    // Alert when don't connect internet
                    AlertDialog alert = new AlertDialog();
                    alert.infoDialog(getActivity(), getString(R.string.error_connect_internet));
                } else{
                    // Alert when connect gateway fail
                    AlertDialog alert = new AlertDialog();
                    alert.infoDialog(getActivity(), getString(R.string.error_call_webservice));
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepOne", "onPostExecute", ex.toString());
            }
        }
    }

    /**
     * Returns true only when ConnectionDetector reports a connection. On no connection it shows a
     * non-cancelable dialog unless one is already open, and returns false; an exception while
     * checking is logged and also yields false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                if (!isOnDailog)
                {
                    LovelyStandardDialog dialog = new LovelyStandardDialog(getActivity(), R.style.TintTheme);
                    dialog.setTopColorRes(R.color.main_darker_color)
                            .setIcon(R.drawable.ic_action_about)
                            .setCancelable(false)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.internet_connection_failed)
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isOnDailog=false;
                                }
                            })
                            .show();
                    isOnDailog=true;

                }
                return false;
            }
            return true;

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepOne", "internet_Detection", ex.toString());
        }

        return false;
    }

    /**
     * Hides the keyboard through the focused view's window token; with no focused view there is no
     * token, so nothing is done.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
