/*
 * Shows the SIM serials collected in the shared singleton's temporary scan list, lets the user
 * delete entries, and submits the remaining ones to a gateway web service. On open the shared list
 * is deduplicated in place and shown with 1-based numbers. A row tap asks to delete that serial
 * and rebuilds the adapter. On confirm, doNext validates the serials and joins them into one
 * string, then starts a background task. In manual mode ("isScanSim" is "0") that task runs
 * checkSubMultiIsdn and on success opens RegisterSub; in every other mode it runs
 * importSimByScanerMdealer and on success opens ScanSimActivity.
 */
package com.alnerix.mdealer.barcodeReader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.RegisterSubBean;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.ScanSim.ScanSimActivity;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.registerSub.RegisterSub;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The static act field and the inner task both depend on this activity being the live instance;
 * the task builds its request, progress dialog and alert dialogs on act.
 */
public class PreviewListSerial extends Activity implements View.OnClickListener {
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Set while the no-internet dialog is on screen so that repeated checks do not stack dialogs;
     * cleared only by that dialog's OK button.
     */
    boolean isOnDailog = false;

    private ListView listView_serial;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so that a
     * newer instance's reference survives when an older one is destroyed.
     */
    public static Activity act;
    /**
     * Holds the same list object as SharedData's tempSerialListScan, so the deduplication and row
     * deletions here change the shared list too.
     */
    List<String> lstSerialSim;
    private LinearLayout btn_next;
    private Button btn_confirm;
    private ProgressDialog progressDialog;
    private String progressTitle = "";
    /**
     * Filled by doNext and read again in onPostExecute when building the registration bean, so it
     * must not be reset between the call and its result.
     */
    private String strSerial = "";
    /**
     * Read from preferences; only "0" selects the manual path, and any other value, including the
     * empty default, takes the scan path.
     */
    private String isScanSim = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_list_serial);

        act = this;

        cd = new ConnectionDetector(getApplicationContext());

        // The result is ignored here; the call only makes sure the offline dialog appears at once.
        internet_Detection();



        listView_serial = (ListView)findViewById(R.id.listView_serial);

        btn_next = (LinearLayout) findViewById(R.id.btnBack);
        btn_next.setOnClickListener(this);

        btn_confirm = (Button) findViewById(R.id.btn_next);
        btn_confirm.setOnClickListener(this);

        lstSerialSim = SharedData.getInstance().tempSerialListScan;

        // Both the scan mode here and the dealer number in doNext come from the preferences file
        // named "0".
        SharedPreferences dataPrefsScan = getApplicationContext().getSharedPreferences("0", MODE_PRIVATE);
        isScanSim = dataPrefsScan.getString("isScanSim", "");


        // A null or empty list leaves the ListView without an adapter, so nothing is shown and
        // there are no rows to tap.
        if(lstSerialSim != null && !lstSerialSim.isEmpty())
        {
            // Deduplicates through a HashSet, so the order can change: for example ["A","B","A"]
            // becomes two items in hash order, and the shared list is rewritten with them.
            Set<String> setItems = new HashSet<>();
            setItems.addAll(lstSerialSim);
            lstSerialSim.clear();
            lstSerialSim.addAll(setItems);

            List<SerialOB> arrSerialLst = new ArrayList<>();
            for(int i=0 ; i < lstSerialSim.size(); i++)
            {
                SerialOB serial = new SerialOB();
                // Ids are display numbers starting at 1, so the list position is id minus one.
                serial.setId(i+1);
                serial.setName(lstSerialSim.get(i));
                arrSerialLst.add(serial);
            }

            SerialListAdapter customAdapter = new SerialListAdapter(PreviewListSerial.this,R.layout.list_scan_serial,arrSerialLst);

            listView_serial.setAdapter(customAdapter);
        }

        listView_serial.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,long arg3)
            {

                // The tapped position is used directly as an index into lstSerialSim, which works
                // because each adapter is built from that list in the same order.
                showConfirmDeleteDialog(pos);

            }
        });

        // A flag set elsewhere makes the screen submit at once on open, but only when the
        // connection check passes.
        if(SharedData.getInstance().isGoNextStep ==1)
        {
            if(internet_Detection()) {

                doNext();
            }

        }
    }

    @Override
    protected void onDestroy() {
        if (act == this) {
            act = null;
        }
        super.onDestroy();
    }

    public void showConfirmDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_delete);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv_title_exit = (TextView) dialog.findViewById(R.id.textView_message);
        tv_title_exit.setText(getString(R.string.confirm_delete_serial));

        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        btn_exit.setText(getString(R.string.yes));
        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Removes the serial from the shared list and then rebuilds the whole adapter, so
                // the ids are renumbered: deleting position 1 of three items leaves ids 1 and 2.
                lstSerialSim.remove(position);

                List<SerialOB> arrSerialLst = new ArrayList<>();

                for(int i=0 ; i < lstSerialSim.size(); i++)
                {
                    SerialOB serial = new SerialOB();
                    serial.setId(i+1);
                    serial.setName(lstSerialSim.get(i));
                    arrSerialLst.add(serial);
                }

                // Unlike the adapter built in onCreate, this one is given the application context.
                SerialListAdapter customAdapter = new SerialListAdapter(getApplicationContext(),R.layout.list_scan_serial,arrSerialLst);

                listView_serial.setAdapter(customAdapter);


            }
        });

        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View row) {

        // The back button only closes the screen; the confirm button submits only when online, and
        // otherwise the offline dialog explains why nothing happened.
        switch (row.getId()) {
            case R.id.btnBack:
                finish();

                break;

            case R.id.btn_next: {

                if(internet_Detection()){

                    doNext();
                }


            }
            break;

        }
    }



    public void doNext() {
        try {

            // Reset on each call so that a repeated tap does not append to the serials joined by
            // an earlier attempt.
            strSerial = ""; /*chuoi danh sach serial*/

            if (lstSerialSim.size() > 0) { /*Neu co Serial*/

                SharedPreferences pass = this.getSharedPreferences("0", MODE_PRIVATE);
                // The dealer number is stored under key "1" and is sent as dealerIsdn with both
                // service calls.
                String dealerISDN = pass.getString("1", "");

                /*Dang ky bang tay - call goi WS kiem tra Serial*/
                if(isScanSim.equals("0")) { /*dang ky sim bang tay*/
                    // In manual mode more than 10 serials rejects the whole submission before any
                    // check; exactly 10 is allowed.
                    if (lstSerialSim.size() > 10) {
                        showMessage(getResources().getString(R.string.OVER_LIMIT_SCAN));
                    } else {


                        /*duyet danh sach serial*/
                        for (int i = 0; i < lstSerialSim.size(); i++) {
                            String itemSerial = lstSerialSim.get(i);

                            // An empty entry only shows a toast and the loop goes on, so the call
                            // below still runs with the other serials.
                            if (!itemSerial.equals("")) { /*Neu Serial khong rong*/

                                if (!itemSerial.equals("")) { /*Neu serial khac rong*/

                                    // Every serial must be exactly 19 characters; the first one
                                    // that is not shows an error and returns without calling the
                                    // service.
                                    if (itemSerial.length() != 19) {/*neu serial khong dung theo dd*/
                                        showMessage(getResources().getString(R.string.scan_serial_error));
                                        return;
                                    }
                                    // Separators go between items only: ["A","B"] becomes "A,B".
                                    if (i == lstSerialSim.size() - 1) {
                                        strSerial += itemSerial;
                                    } else {
                                        strSerial += itemSerial + ",";
                                    }
                                }


                            } else { /*Neu Serial rong*/
                                showMessage(getResources().getString(R.string.step_1_des_register));
                            }
                        }
                        // Stores the joined serials and clears the stored number in SharedData,
                        // where later steps can read them.
                        SharedData.getInstance().isdn = "";
                        SharedData.getInstance().serial = strSerial;


                        // Arguments by position: mode "1", joined serials, an empty number, dealer
                        // number, an empty PUK and isScan "1"; doInBackground reads them in that
                        // order.
                        new CallWSAsynTask().execute("1", strSerial, "", dealerISDN,"","1");
                    }

                }else { /*dang ky sim bang scan*/
                    /*duyet danh sach serial*/
                    for (int i = 0; i < lstSerialSim.size(); i++) {
                        // In scan mode empty entries are skipped silently, and there is no count
                        // limit.
                        String itemSerial = lstSerialSim.get(i);

                        if (!itemSerial.equals("")) { /*Neu khong rong*/

                            if (itemSerial.length() != 19) {/*neu serial khong dung theo dd*/
                                showMessage(getResources().getString(R.string.scan_serial_error));
                                return;
                            }
                            if (i == lstSerialSim.size() - 1) {
                                strSerial += itemSerial;
                            } else {
                                // Scan mode joins with semicolons, so ["A","B"] becomes "A;B".
                                strSerial += itemSerial + ";";
                            }

                        }
                    }

                    /*Call WS importSimByScanerMdealer*/
                    new CallWSAsynTask().execute("2",  strSerial, dealerISDN);

                }
            } else { /*Neu khong co Serial*/
                // Reached when every serial has been deleted from the list.
                showMessage(getResources().getString(R.string.step_1_des_register));
            }

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(PreviewListSerial.this, "PreviewListSerial",
                    "doNext", e.toString());
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true when a connection is reported; otherwise it shows the offline dialog unless one
     * is already open and returns false. An exception is logged and also gives false.
     */
    public boolean internet_Detection() {
        try {
            //Kiểm tra Internet
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                if (!isOnDailog) {
                    LovelyStandardDialog dialog = new LovelyStandardDialog(this, R.style.TintTheme)
                            .setTopColorRes(R.color.main_darker_color)
                            .setIcon(R.drawable.ic_action_about)
                            .setCancelable(false)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.internet_connection_failed);

                    dialog.setPositiveButton(R.string.ok,
                            new View.OnClickListener() {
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
            new SaveBugLog().logBugByException(PreviewListSerial.this,
                    "PreviewListSerial", "internet_Detection", e.toString());
            return false;
        }
    }

    /**
     * The Integer result holds both the chosen mode and the call status, and onPostExecute decodes
     * both from it.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req;
        private ProgressDialog progress;

        /**
         * Runs on the calling thread and shows the progress dialog before execute, so it needs act
         * to be set; the dialog can be cancelled by back but not by an outside touch.
         */
        public CallWSAsynTask() {
            req = new RequestGatewayWS(PreviewListSerial.act);
            progress = new ProgressDialog(PreviewListSerial.act);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            // Without a connection the result stays 0, which onPostExecute reports as a connection
            // error.
            if (Utils.hasConnection(getApplicationContext())) {
                try {
                    int status = -1;
                    // Mode comes from the first argument: 1 selects the manual check, and 2
                    // selects the scan import.
                    result = Integer.parseInt(params[0]);

                    switch (result) {
                        case 1:
                            req.addParam("serial", params[1]);
                            req.addParam("dealerIsdn", params[3]);//param[3]=dealerIsdn
                            req.addParam("token", Login.token);
                            req.addParam("puk", params[4]);
                            req.addParam("isScan", params[5]);
                            // Builds the request text passed to the logging call; only params 1,
                            // 3, 4 and 5 are sent as request parameters.
                            String logRaw = "serial: " + params[1]+"isdn: "+ params[2]+",dealerIsdn:"+params[3]+", PUK: "+ params[4]+", isScan: "+ params[5];
                            status = req.sendRequestWSLog(act, "https://apigw.example/apigw?wsdl", "checkSubMultiIsdn","PreviewListSerial",Login.token, "doInBackground",logRaw);
                            break;

                        case 2:
                            req.addParam("serial", params[1]);
                            req.addParam("dealerIsdn", params[2]);//param[2]=dealerIsdn
                            req.addParam("token", Login.token);
                            String logRaw2 = "serial: " + params[1]+",dealerIsdn:"+params[2];
                            status = req.sendRequestWSLog(act, "https://apigw.example/apigw?wsdl", "importSimByScanerMdealer","PreviewListSerial",Login.token, "doInBackground",logRaw2);
                            break;

                    }
                    // Mode times status: status 1 keeps the mode (2 × 1 = 2), a negative status
                    // gives a negative result, and 0 gives 0. For an unknown mode the status stays
                    // -1. An exception forces 0, which is then reported as a connection error.
                    result *= status;
                } catch (Exception e) {
                    result = 0;
                    Log.e("Error: ", e.toString());
                    new SaveBugLog().logBugByException(act, "PreviewListSerial", "doInBackground", e
                            .toString());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Dismissed before any branch runs, so every outcome, including an exception, closes
            // the progress dialog.
            progress.dismiss();
            try {
                // Only a positive result reads the response fields; 0 and negative results go to
                // the generic messages at the end.
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String descrypt = req.getErrorDecription();

                    GetServiceString readXmlMessage = new GetServiceString();
                    String mainMsg = readXmlMessage.getMessage(PreviewListSerial.this.getApplicationContext(), messageCode);

                    // Success needs both the gateway code and the service code to be "0"; a null
                    // code counts as failure.
                    if (errorCodeGW != null && errorCodeGW.equals("0")
                            && errorCode != null && errorCode.equals("0")) {

                        switch (result) {
                            case 1: /*check Serial*/
                                // The screen position sent to RegisterSub is "4" when ownerType is
                                // "1", and "1" otherwise.
                                String posit = "1";
                                if ("1".equals(SharedData.getInstance().ownerType)) {
                                    posit = "4";
                                }
                                List<RegisterSubBean> lstSubInfo = new ArrayList<>();

                                RegisterSubBean regSubbean = new RegisterSubBean();

                                if (!strSerial.equals(""))
                                    regSubbean.setSerial(strSerial);
                                else
                                    regSubbean.setIsdn("");

                                lstSubInfo.add(regSubbean);

                                // RegisterSub gets one bean holding all the joined serials, not
                                // one bean per serial.
                                SharedData.getInstance().subInfoRegister = lstSubInfo;

                                Intent goStep2 = new Intent(PreviewListSerial.act, RegisterSub.class);
                                goStep2.putExtra("pos", posit);
                                startActivity(goStep2);

                                break;
                            case 2: /*SCAN Serial*/
                                    // The message found for messageCode is used as a format
                                    // string, and the error description fills its placeholder.
                                    Toast.makeText(PreviewListSerial.this.getApplicationContext(), String.format(mainMsg, descrypt), Toast.LENGTH_LONG).show();
                                    /*Chuyen man hinh ScanSim*/
                                    Intent goScanSim= new Intent(PreviewListSerial.act, ScanSimActivity.class);
                                    startActivity(goScanSim);

                                break;

                        }

                    } else {
                        // A messageCode like "key:SERIAL" is split: the key picks the text, and
                        // SERIAL is shown in brackets and used to flag the matching row.
                        String[] mainMsgContent = messageCode.split(":");
                        String mainMsgSub = new GetServiceString().getMessage(PreviewListSerial.act, mainMsgContent[0]);
                        if (mainMsgContent.length > 1) {

                            String ddss = "";
                            if(mainMsgContent.length > 1 )
                                ddss = mainMsgContent[1];
                            mainMsgSub += " ("+ddss+")";
                            List<SerialOB> arrSerialLst = new ArrayList<>();
                            for (int i = 0; i < lstSerialSim.size(); i++) {
                                SerialOB serial = new SerialOB();
                                serial.setId(i + 1);
                                serial.setName(lstSerialSim.get(i));

                                // Only a row whose serial equals the returned part exactly is
                                // flagged; the ids are renumbered from 1 as elsewhere.
                                if(lstSerialSim.get(i).equals(ddss))
                                    serial.setErrorRow(1);

                                arrSerialLst.add(serial);
                            }


                            SerialListAdapter customAdapter = new SerialListAdapter(PreviewListSerial.this.getApplicationContext(), R.layout.list_scan_serial, arrSerialLst);

                            listView_serial.setAdapter(customAdapter);

                        }
                        if (mainMsgSub != null && !mainMsgSub.isEmpty()) {
                            // For a failed manual check the message is stored in SharedData and
                            // the screen closes without a dialog.
                            if (result == 1) {

                                SharedData.getInstance().errrorSscanSerialMessaage = mainMsgSub;

                                PreviewListSerial.this.finish();

                            } else {
                                // Error code "3" shows the message alone, skipping the description
                                // parsing below.
                                if ("3".equals(errorCode)) {
                                    AlertDialog.warningDialog(PreviewListSerial.act, mainMsgSub);
                                } else {
                                    if (descrypt != null
                                            && !descrypt.equals("")) {
                                        String[] content = descrypt.split(":");
                                        // A description with exactly two parts, such as "x:5",
                                        // adds its second part and the subscribers word: "message
                                        // 5 subscribers".
                                        if (content.length == 2) {
                                            AlertDialog.warningDialog(
                                                    PreviewListSerial.act,
                                                    mainMsgSub + " "
                                                            + content[1] + " "
                                                            + getString(R.string.subscribers));

                                        } else {
                                            AlertDialog.warningDialog(
                                                    PreviewListSerial.act,
                                                    mainMsgSub);
                                        }
                                    } else {
                                        AlertDialog.warningDialog(
                                                PreviewListSerial.act,
                                                mainMsgSub);
                                    }
                                }
                            }
                        } else {
                            // When no message text was found, only these two PUK codes give
                            // feedback; any other code shows nothing.
                            if (messageCode.equals("error.puk")) {
                                AlertDialog a = new AlertDialog();
                                a.infoDialog(PreviewListSerial.act,
                                        getString(R.string.wrong_puk)); // Loi thong tin puk khong dung
                            }
                            if (messageCode.equals("error.empty.puk")) {
                                AlertDialog a = new AlertDialog();
                                a.infoDialog(PreviewListSerial.act,
                                        getString(R.string.empty_puk)); // Loi thong tin puk rong
                            }

                        }

                    }
                } else {
                    // 0 comes from no connection or an exception in the background; a negative
                    // value means the call returned a negative status.
                    if (result == 0) {
                        AlertDialog a = new AlertDialog();
                        a.infoDialog(PreviewListSerial.act,
                                getString(R.string.error_connect_internet));
                    } else {
                        AlertDialog a = new AlertDialog();
                        a.infoDialog(PreviewListSerial.act,
                                getString(R.string.error_call_webservice));
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(act, "RegisterSubStepOne", "onPostExecute",
                        e.toString());
            }
        }
    }

}
