/*
 * Checks a customer ID number against a remote gateway service and, on success, stores the
 * customer in SharedData and moves to the confirmation step. The check button first tests
 * connectivity, then doNext reads the ID and a dealer value from shared preferences and starts
 * CallWSAsynTask. Its worker thread sends the request, and onPostExecute on the UI thread reads
 * the codes and tag values held by the same RequestGatewayWS instance to pick success, a service
 * warning or a generic error. The other buttons swap in other registration steps or pop the back
 * stack, and isOnDailog keeps at most one no-internet dialog on screen.
 */
package com.alnerix.mdealer.registerSubStep;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.Cus;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

public class RegisterSubCheckFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity captured in onAttach; CallWSAsynTask's constructor needs it, so the task may
     * only be created while the fragment is attached.
     */
    private Activity act;
    private EditText mEdtIdNumber;
    private TextView mTvNotify;
    private ImageView mImgback;
    private TextView mTvBack;
    private Button mBtnCheck, mBtnRegister;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * True while the no-internet dialog is showing; set in internet_Detection and cleared only by
     * that dialog's OK button.
     */
    boolean isOnDailog = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.act = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.register_sub_check_id_no, container, false);
        // Keeps the soft keyboard hidden when the screen first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // cd must exist before internet_Detection runs, since that method dereferences it. Calling
        // it here shows the offline dialog as soon as the screen opens; the return value is
        // ignored.
        cd = new ConnectionDetector(getActivity());
        internet_Detection();
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mEdtIdNumber = (EditText) rootView.findViewById(R.id.check_id_edt_id_number);
        mTvNotify = (TextView) rootView.findViewById(R.id.textView_dob_notify);
        mBtnCheck = (Button) rootView.findViewById(R.id.check_id_btn_check);
        mBtnRegister = (Button)rootView.findViewById(R.id.check_id_btn_register);
        mImgback = (ImageView) rootView.findViewById(R.id.img_back);
        mTvBack = (TextView) rootView.findViewById(R.id.tv_back);

        mBtnCheck.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mImgback.setOnClickListener(this);
        mTvBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Fragment f;
        switch (v.getId()){
            case R.id.check_id_btn_check:
                // Nothing is sent while offline; internet_Detection has already shown the dialog
                // in that case.
                if (internet_Detection()) {
                    doNext();
                }
                break;
            case R.id.check_id_btn_register:
                RegisterSubStepThree thr = new RegisterSubStepThree();
                // Adding to the back stack lets tv_back's popBackStack return to this screen.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, thr)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.img_back:
                f = new RegisterSubStepOne();
                // The back image pushes a new RegisterSubStepOne instead of popping, so it also
                // grows the back stack.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, f)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.tv_back:
                // Returns to whatever transaction was added before this screen; if the stack is
                // empty, nothing happens.
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }
    private void showMessage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void doNext() {
        try {
            hideKeyboard();
            String idNumber = mEdtIdNumber.getText().toString().trim();
            // The ID is trimmed, so input of only spaces counts as empty and shows the notice
            // without sending a request.
            if ("".equals(idNumber)) {
                mTvNotify.setVisibility(View.VISIBLE);
            } else {
                // If the stored value is absent, an empty string is sent as dealerIsdn.
                SharedPreferences sharePref = getActivity().getSharedPreferences("0", Context.MODE_PRIVATE);
                String dealerIsdnUpper = sharePref.getString("1","");
                // The first parameter "1" selects the ID-check branch in doInBackground; the other
                // two fill idNo and dealerIsdn in that order.
                new CallWSAsynTask().execute("1", idNumber,dealerIsdnUpper);
            }
        }catch ( Exception e){
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubCheckFragment", "doNext", e.toString());
        }
    }

    /**
     * The result encodes the outcome. 0 means no connection. A positive value means the call
     * returned, and 1 is the ID check. A negative value means the service failed or the request
     * threw; with command 1 and a return of -1, the result is -1.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private ProgressDialog progress;
        private RequestGatewayWS req;
        /**
         * Runs on the calling UI thread, so the progress dialog is already showing before execute
         * is called.
         */
        public CallWSAsynTask() {
            req = new RequestGatewayWS(act);
            progress = new ProgressDialog(act);
            progress.setCanceledOnTouchOutside(false);
            // Cancelling the dialog only dismisses it; the task keeps running and onPostExecute
            // still runs.
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }
        @Override
        protected Integer doInBackground(String... params) {
            // Connectivity is checked again on the worker thread; if it is missing, result stays
            // 0, which onPostExecute reports as a connection error.
            boolean has_connection_internet = Utils.hasConnection(act);
            Integer result = 0;
            if (has_connection_internet) {// has connection
                int check_command = Integer.parseInt(params[0]);
                int result_webservice = -1;
                switch (check_command) {
                    case 1:// check ID
                        try {
                            req.addParam("idNo", params[1]);
                            req.addParam("dealerIsdn", params[2]);
                            String input = "idNo: " + params[1] + "," + "dealerIsdn: " + params[2];
                            result_webservice = req.sendRequestWSLog(getActivity(), "https://apigw.gateway.example/apigw?wsdl", "getInforCusByIdNo", "RegisterSubCheckFragment", Login.token, "doInBackground", input);
                            // Multiplying by the command keeps the service's sign. If
                            // sendRequestWSLog throws, result is set to -1 and the user sees the
                            // service error.
                            result = check_command * result_webservice;
                        } catch (Exception e) {
                            result = -1;
                            Log.e("Error: ", e.toString());
                            new SaveBugLog().logBugByException(getActivity(), "RegisterSubCheckFragment", "doInBackground", e.toString());
                        }
                        break;
                    default:
                        // Any other command leaves result_webservice at -1, so for example command
                        // 2 gives -2 and is reported as a generic service error.
                        result = check_command * result_webservice;
                        break;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, so any following alert is not hidden behind it.
            progress.dismiss();
            try {
                String ErrorCodeGW = "";
                String ErrorCodeWS = "";
                String MessageCode = "";
                String ErrorDesc = "";
                String Desc = "";
                // Only a positive result means the request completed, so only then are req's
                // response fields read.
                if (result > 0) {
                    ErrorCodeGW = req.getErrorCodeGW();
                    ErrorCodeWS = req.getErrorCode();
                    MessageCode = req.getMessageCode();
                    ErrorDesc = req.getErrorDecription();
                    Desc = new GetServiceString().getMessage(getActivity(), MessageCode);
                    // Success requires both the gateway code and the service code to equal "0"; a
                    // null code counts as failure.
                    if (ErrorCodeGW != null && ErrorCodeGW.equals("0") && ErrorCodeWS != null && ErrorCodeWS.equals(("0"))) {
                        // Other positive results, such as 2, pass the checks but do nothing.
                        if (result == 1) {
                            String custName = req.getTagVal("name");
                            String custId = req.getTagVal("custId");
                            String province = req.getTagVal("province");
                            String idNo = req.getTagVal("idNo");
                            String idType = req.getTagVal("idType");
                            String sex = req.getTagVal("sex");
                            String birthDate = req.getTagVal("birthDate");
                            RegisterSubStepConfirm confirmFgm = new RegisterSubStepConfirm();
                            // commit only schedules the transaction, so customerInfo below is
                            // normally set before the confirmation fragment builds its views.
                            getFragmentManager().beginTransaction().replace(R.id.frame_container, confirmFgm).addToBackStack(null).commit();

                            Cus cusInfo = new Cus();
                            cusInfo.setName(custName);
                            cusInfo.setIdNo(idNo);
                            // A missing or non-numeric custId or idType throws here; the outer
                            // catch logs it, and customerInfo keeps its previous value.
                            cusInfo.setCustId(Long.parseLong(custId));
                            cusInfo.setIdType(Long.parseLong(idType));
                            cusInfo.setProvince(province);
                            cusInfo.setSex(sex);
                            cusInfo.setBirthDate(birthDate);
                            SharedData.getInstance().customerInfo = cusInfo;
                        }
                    } else {
                        // Desc is the local text for MessageCode; when it is empty, the generic
                        // service error is shown instead.
                        if (Desc != null && !Desc.isEmpty()) {
                            // Service code "3" shows Desc alone, without any count from ErrorDesc.
                            if("3".equals(ErrorCodeWS)){
                                AlertDialog.warningDialog(getActivity(), Desc);
                            } else {
                                if(ErrorDesc!=null && !ErrorDesc.equals("")) {
                                    String[] arrSplit = ErrorDesc.split(":");
                                    // Only a description with exactly one colon is used. For
                                    // example, "x:5" shows Desc, then "5", then the subscribers
                                    // string, while "a:b:c" shows Desc alone.
                                    if(arrSplit.length==2) {
                                        AlertDialog.warningDialog(getActivity(), Desc + " " + arrSplit[1] + " " + getString(R.string.subscribers));
                                    }else{
                                        AlertDialog.warningDialog(getActivity(), Desc);
                                    }
                                } else {
                                    AlertDialog.warningDialog(getActivity(), Desc);
                                }
                            }
                        } else {
                            AlertDialog.infoDialog(getActivity(), getString(R.string.error_call_webservice));
                        }
                    }
                } else if (result == 0) {
                    AlertDialog.infoDialog(getActivity(), getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.infoDialog(getActivity(), getString(R.string.error_call_webservice));
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(getActivity(), "RegisterSubCheckFragment", "onPostExecute", e.toString());
            }
        }
    }

    private boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                // While a dialog is already showing, repeated checks return false without stacking
                // another dialog.
                if (!isOnDailog) {
                    new LovelyStandardDialog(getActivity(), R.style.TintTheme)
                            .setTopColorRes(R.color.main_darker_color)
                            .setIcon(R.drawable.ic_action_about)
                            .setCancelable(false)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.internet_connection_failed)
                            .setPositiveButton(R.string.ok,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The dialog is not cancelable, so this button is the
                                            // only way the flag is reset.
                                            isOnDailog = false;
                                        }
                                    })
                            .show();
                    // The flag is set after show, and on the UI thread, so it is set before any OK
                    // click can clear it.
                    isOnDailog = true;
                }
                return false;
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubCheckFragment", "internet_Detection", e.toString());
        }
        // Reached only after an exception, which is treated as having no connection.
        return false;
    }
    private void hideKeyboard(){
        View f = getActivity().getCurrentFocus();
        // With nothing focused, there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (f != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(f.getWindowToken(), 0);
        }
    }
}
