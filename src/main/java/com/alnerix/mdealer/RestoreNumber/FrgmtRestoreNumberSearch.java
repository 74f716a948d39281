/*
 * Lets a dealer look up a phone number to restore, with a captcha step when the server asks for
 * one. Clicks in onClick check the inputs and start a CallWSAsynTask, which sends
 * getCaptchaRestore or searchRestoreNumber through RequestGatewayWS on a background thread and
 * returns a code that also records which call ran. onPostExecute reads the reply from that same
 * RequestGatewayWS instance. It then shows a captcha, shows a warning, or clears the form and
 * opens RestoreNumberResult with the first subscriber parsed from the reply.
 */
package com.alnerix.mdealer.RestoreNumber;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.alnerix.mdealer.Activity.BaseFrgmt;
import com.alnerix.mdealer.BO.SubscriberRestoreInfo;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.util.Arrays;
import java.util.List;

public class FrgmtRestoreNumberSearch extends BaseFrgmt implements View.OnClickListener {

    // used for call Web Service getCaptchaRestore.
    private static final int WS_GET_CAPTCHA_RESTORE = 1;

    // used for call Web Service searchRestoreNumber.
    private static final int WS_SEARCH_RESTORE_NUMBER = 2;

    private AppCompatEditText edPhoneNumber;
    private AppCompatEditText edCaptcha;
    private AppCompatImageButton btnRefreshCaptcha;
    private Button btnSearch;
    private AppCompatTextView tvCaptcha;
    /**
     * Its visibility decides whether onClick demands a captcha; onPostExecute shows it when a
     * search reply carries isCaptcha other than 0, and hides it after a successful search.
     */
    private View captchaContainer;

    public static FrgmtRestoreNumberSearch newInstance() {
        return new FrgmtRestoreNumberSearch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is inherited from BaseFrgmt; the views below are looked up in it once and
        // then read by both onClick and the task's onPostExecute.
        contentView = inflater.inflate(R.layout.frgmt_restore_number, container, false);
        edPhoneNumber = contentView.findViewById(R.id.edPhoneNumber);
        edCaptcha = contentView.findViewById(R.id.edCaptcha);
        btnRefreshCaptcha = contentView.findViewById(R.id.btnRefreshCaptcha);
        btnSearch = contentView.findViewById(R.id.btnSearch);
        tvCaptcha = contentView.findViewById(R.id.tvCaptcha);
        captchaContainer = contentView.findViewById(R.id.captchaContainer);
        btnRefreshCaptcha.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // The dealer's own number is read from the first stored profile on every click, before the
        // button is identified, so get(0) needs at least one profile row.
        String isdn = new Profile(getContext()).getAllProfileLst().get(0).getIsdn();
        switch (view.getId()) {
            case R.id.btnRefreshCaptcha:
                // Arguments after the flag must follow the NAME_TAGS order in doInBackground, here
                // token then dealerIsdn.
                new CallWSAsynTask(getContext()).execute(WS_GET_CAPTCHA_RESTORE, Login.token, isdn);
                break;
            case R.id.btnSearch:
                if (edPhoneNumber.getText().toString().trim().isEmpty()) {
                    edPhoneNumber.requestFocus();
                    Toast.makeText(getContext(), R.string.please_enter_a_valid_phone_number, Toast.LENGTH_LONG).show();
                } else if (captchaContainer.getVisibility() == View.VISIBLE
                        && edCaptcha.getText().toString().trim().isEmpty()) {
                    edCaptcha.requestFocus();
                    Toast.makeText(getContext(), R.string.please_enter_captcha, Toast.LENGTH_LONG).show();
                } else {
                    String numberPhone = edPhoneNumber.getText().toString().trim();
                    // The order maps to token, isdn, dealerIsdn, captchaCode, so the typed number
                    // is sent as isdn and the profile number as dealerIsdn.
                    new CallWSAsynTask(getContext()).execute(
                            WS_SEARCH_RESTORE_NUMBER,
                            Login.token,
                            numberPhone,
                            isdn,
                            edCaptcha.getText().toString().trim());
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.search_number);
    }

    // Call Web Service.
    private class CallWSAsynTask extends AsyncTask<Object, Void, Integer> {

        private ProgressDialog progress;
        private Context context;
        private RequestGatewayWS req;

        /**
         * The progress dialog is built and shown in the constructor, on the calling thread, before
         * execute starts the background work; it cannot be dismissed by the user.
         */
        CallWSAsynTask(Context context) {
            this.context = context;
            // Each task owns its own RequestGatewayWS: doInBackground adds the parameters and
            // sends them, and onPostExecute reads the reply from the same object.
            req = new RequestGatewayWS(context);
            progress = new ProgressDialog(context, R.style.MDealerProgressDialog);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // Without a connection nothing is sent and flag stays 0, which onPostExecute reports
            // as an internet error.
            boolean checkNetwork = Utils.hasConnection(context);
            int flag = 0;
            if (checkNetwork) {
                try {
                    String WSDL = "https://apigw.dealer-gateway.example/apigw?wsdl";
                    String method = "";
                    // params[0] is the service flag; the remaining entries line up with NAME_TAGS,
                    // hence params[i + 1].
                    int flagService = (int) params[0];
                    String eventLog = "";
                    String paramLog = "";

                    switch (flagService) {

                        case WS_GET_CAPTCHA_RESTORE:
                            method = "getCaptchaRestore";
                            String[] NAME_TAGS = {"token", "dealerIsdn",};
                            eventLog = "doInBackground";
                            for (int i = 0; i < Arrays.asList(NAME_TAGS).size(); i++) {
                                req.addParam(Arrays.asList(NAME_TAGS).get(i), params[i + 1]);
                                // For example, token t1 and dealerIsdn d1 give the log text
                                // "token: t1, dealerIsdn: d1".
                                paramLog += (paramLog.isEmpty() ? "" : ", ")
                                        + Arrays.asList(NAME_TAGS).get(i) + ": "
                                        + params[i + 1].toString();
                            }
                            break;

                        case WS_SEARCH_RESTORE_NUMBER:
                            method = "searchRestoreNumber";
                            NAME_TAGS = new String[]{"token", "isdn", "dealerIsdn", "captchaCode"};
                            eventLog = "doInBackground";
                            for (int i = 0; i < Arrays.asList(NAME_TAGS).size(); i++) {
                                req.addParam(Arrays.asList(NAME_TAGS).get(i), params[i + 1]);
                                paramLog += (paramLog.isEmpty() ? "" : ", ")
                                        + Arrays.asList(NAME_TAGS).get(i) + ": "
                                        + params[i + 1].toString();
                            }
                            break;
                    }

                    // result scaled by the service flag so onPostExecute knows which call succeeded.
                    return flagService * req.sendRequestWSLog(context, WSDL, method, FrgmtRestoreNumberSearch.class.getSimpleName(), Login.token, eventLog, paramLog);
                } catch (Exception e) {
                    // -1 is returned only when an exception is caught, because the try block
                    // otherwise returns directly.
                    flag = -1;
                    Log.e("Error: ", e.toString());
                    SaveBugLog db = new SaveBugLog();
                    db.logBugByException(getActivity(), FrgmtRestoreNumberSearch.class.getSimpleName(), "doInBackground", e.toString());
                }
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Dismissing before the try closes the dialog even when handling the reply throws.
            progress.dismiss();
            try {
                if (integer > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    req.getErrorCode();
                    String subErrorCode = req.getMessageCode();
                    // The text shown comes from a local lookup by message code. It falls back to
                    // the gateway's own error description when the lookup gives null or an empty
                    // string.
                    String message = new GetServiceString().getMessage(getActivity(), subErrorCode);
                    if (message == null || message.equals("")) {
                        message = req.getErrorDecription();
                    }
                    // A gateway code of "0" means the call itself went through; what happens next
                    // depends on which service ran, while any other code shows the message or a
                    // generic service error.
                    if (errorCodeGW != null && errorCodeGW.equals("0")) {
                        switch (integer) {
                            case WS_GET_CAPTCHA_RESTORE:
                                // The Captcha tag is shown as it is; when the tag is absent, the
                                // text view gets whatever getTagVal returns.
                                String captcha = req.getTagVal("Captcha");
                                tvCaptcha.setText(captcha);
                                break;

                            case WS_SEARCH_RESTORE_NUMBER:
                                if (req.getTagVal("isCaptcha") != null) {
                                    // isCaptcha "0" means the search passed: the captcha row is
                                    // hidden, the form is cleared, and the first subscriber in the
                                    // reply opens the result screen.
                                    if (req.getTagVal("isCaptcha").equals("0")) {
                                        captchaContainer.setVisibility(View.GONE);
                                        refreshData();
                                        SubscriberRestoreInfo subscriberRestoreInfo = ((List<SubscriberRestoreInfo>) req.parseXMLToListObject("subscriber", SubscriberRestoreInfo.class)).get(0);
                                        goNext(RestoreNumberResult.newInstance(subscriberRestoreInfo));
                                    } else {
                                        // Otherwise the reply carries a captcha code, which is
                                        // shown in tvCaptcha. The row becomes visible, so the next
                                        // search click needs a captcha, and a warning appears only
                                        // when there is message text.
                                        String captchaResult = req.getTagVal("captchaCode");
                                        tvCaptcha.setText(captchaResult);
                                        captchaContainer.setVisibility(View.VISIBLE);
                                        if (message != null && !message.isEmpty()) {
                                            AlertDialog.warningDialog(getActivity(), message);
                                        }
                                    }
                                } else {
                                    // With no isCaptcha tag, the reply is treated as a failure:
                                    // the message is shown as a warning if there is one, otherwise
                                    // a generic service error.
                                    if (message != null && !message.isEmpty()) {
                                        AlertDialog.warningDialog(getActivity(), message);
                                    } else {
                                        AlertDialog.infoDialog(getActivity(), getString(R.string.error_call_webservice));
                                    }
                                }
                                break;
                        }
                    } else {
                        if (message != null && !message.isEmpty()) {
                            AlertDialog.warningDialog(getActivity(), message);
                        } else {
                            AlertDialog.infoDialog(getActivity(), getString(R.string.error_call_webservice));
                        }
                    }
                } else {
                    // Zero is returned when there is no connection and shows the internet message;
                    // a negative result, also returned when doInBackground throws, shows the
                    // generic service error.
                    AlertDialog.infoDialog(context, getString(integer == 0 ? R.string.error_connect_internet : R.string.error_call_webservice));
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                SaveBugLog db = new SaveBugLog();
                db.logBugByException(getActivity(), FrgmtRestoreNumberSearch.class.getSimpleName(), "onPostExecute", e.toString());
            }
        }
    }

    /**
     * Clears the captcha text and both inputs; it runs after a successful search, before the
     * result screen opens.
     */
    public void refreshData(){
        tvCaptcha.setText("");
        edPhoneNumber.setText("");
        edCaptcha.setText("");
    }
}
