/*
 * Runs a full-screen camera scanner that accepts only barcode text of exactly 19 characters after
 * trimming. The "showList" extra picks the mode. In single mode the serial goes into
 * SharedData.serial and back to the caller as the result. In list mode serials build up in a list
 * shared through SharedData.tempSerialListScan, and PreviewListSerial is opened. When "isScanSim"
 * is "1", each serial is first checked with the gateway by checkSerialTask and added only if
 * accepted. The camera stops on every scan and is restarted through callCamera, and onResume
 * builds a new scanner view each time.
 */
package com.alnerix.mdealer.barcodeReader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.Result;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.List;

public class ReadBarcode extends Activity implements ZXingScannerView.ResultHandler {
    /**
     * Replaced by a new view in every onResume; onPause and onStop stop its camera.
     */
    private ZXingScannerView mScannerView;
    /**
     * Serials scanned in list mode; after each add the same list object is stored in
     * SharedData.tempSerialListScan, so the preview screen reads this exact list.
     */
    private List<String> lstSerialSimList = new ArrayList<String>();
    Camera.Parameters params;
    private String serialSim = "";
    /**
     * Holds the serial sent to the gateway, so onPostExecute adds the value that was checked.
     */
    private String serialScanSim = "";
    /**
     * Copy of the "showList" extra; "1" selects list mode and any other value selects single-scan
     * mode.
     */
    String flaw = "0";
    /**
     * "1" means each serial must pass the gateway check before it is added; onCreate also writes
     * it to preferences.
     */
    String isScanSim = "0";
    private boolean cameraStatus = false;
    /**
     * Read from preferences file "0" under key "1" and sent with every serial check.
     */
    String dealerIsdn = "";

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //camera
         hasPermissionInManifest(getApplicationContext(), "ACTION_IMAGE_CAPTURE_SECURE");

        Intent intent = getIntent();
        // The extras overwrite the "0" defaults only when present.
        if (intent.getStringExtra("showList") != null)
        	flaw = intent.getStringExtra("showList");
        if (intent.getStringExtra("isScanSim") != null)
        	isScanSim = intent.getStringExtra("isScanSim");

        // Stores the mode in preferences file "0" so other screens can read it; commit writes
        // synchronously.
        SharedPreferences mPreferences = this.getSharedPreferences("0", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();

        editor.putString("isScanSim", isScanSim);
        editor.commit();
        // Each session starts with an empty shared list and isGoNextStep at 0.
        SharedData.getInstance().tempSerialListScan.clear();
        SharedData.getInstance().isGoNextStep = 0;
        dealerIsdn = getApplicationContext().getSharedPreferences("0", MODE_PRIVATE).getString("1", "");
    }

    //camera
    public boolean hasPermissionInManifest(Context context,
                                           String permissionName) {
        // Compares each permission the package requests against the name exactly; returns false
        // when none are declared or the package lookup throws.
        final String packageName = context.getPackageName();
        try {
            final PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(packageName,
                            PackageManager.GET_PERMISSIONS);
            final String[] declaredPermissions = packageInfo.requestedPermissions;
            if (null != declaredPermissions) {
                for (String p : declaredPermissions) {
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }
    
    @Override
    protected void onResume() {
    	// Reset each time the activity returns to the front, for example when coming back from the
    	// preview screen.
    	SharedData.getInstance().isGoNextStep = 0;

        super.onResume();
        Intent intent = getIntent();
        if (intent.getStringExtra("showList") != null)
        	flaw = intent.getStringExtra("showList");

        // The new view replaces the content view, so the result handler must be registered on it
        // again before scanning.
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        
        setContentView(mScannerView);
        mScannerView .setResultHandler(this); // Register ourselves as a handler for scan results.
        // List mode passes the flag to the startCamera(String) overload; single mode uses the
        // plain startCamera.
        if("1".equals(flaw))
        	mScannerView.startCamera(flaw);          // Start camera
        else
            mScannerView.startCamera();
        mScannerView.setAutoFocus(true);
        cameraStatus = true;

        //ClearSharedData
        if(SharedData.getInstance().tempSerialListScan != null && !SharedData.getInstance().tempSerialListScan.isEmpty()){
            SharedData.getInstance().tempSerialListScan.clear();
            lstSerialSimList = SharedData.getInstance().tempSerialListScan;
        }
        // An error message left in SharedData by another screen is shown once, then reset to
        // empty.
        if(SharedData.getInstance().errrorSscanSerialMessaage != "" && SharedData.getInstance().errrorSscanSerialMessaage != null){
            AlertDialog.warningDialog(ReadBarcode.this, SharedData.getInstance().errrorSscanSerialMessaage);
            SharedData.getInstance().errrorSscanSerialMessaage = "";
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }
    /**
     * Restarts scanning on the existing view after handleResult has stopped the camera.
     */
    private void callCamera() {
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera
    }
 private void callCamera(String flaw) {
        
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera(flaw);          // Start camera
    }
    @Override
    public void handleResult(Result rawResult) {
        // Length is tested after trimming, so " 1234567890123456789 " (19 characters plus spaces)
        // is accepted, while an 18-character code goes to the wrong-serial dialog.
        serialSim = rawResult.getText().trim();
        if (serialSim != null && serialSim.length() == 19) {
            //Vibrate + sound
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Feedback follows the ringer mode: nothing when silent, 500 ms of vibration in
            // vibrate mode, a sound in normal mode, and the player releases itself when the sound
            // ends.
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    // silent mode
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    //vibrate
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    MediaPlayer mMediaPlayer = MediaPlayer.create(this, R.raw.scan_alert);
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mMediaPlayer.start();
                    break;
            }
            // The camera stops at once in list mode, so no new result arrives while this one is
            // handled.
            if("1".equals(flaw)){
                mScannerView.stopCamera();
                cameraStatus = false;

                if(lstSerialSimList == null){
                    lstSerialSimList = new ArrayList<String>();
                }
                // Without the gateway check the cap is 10: when the list already holds 10, the
                // preview opens and the new serial is dropped.
                if(lstSerialSimList.size() == 10 && isScanSim.equals("0")){
                    Intent i = new Intent(ReadBarcode.this, PreviewListSerial.class);
                    startActivity(i);
                    return;
                }
                if("1".equals(isScanSim)){
                    // With the check the cap is 30; below it the serial is checked asynchronously
                    // and onPostExecute restarts the camera.
                    if(lstSerialSimList.size() == 30){
                        Intent i = new Intent(ReadBarcode.this, PreviewListSerial.class);
                        startActivity(i);
                    }else{
                        serialScanSim = serialSim;
                        // Parameters are action "1", dealer ISDN and serial, matching the indexes
                        // read in doInBackground.
                        new checkSerialTask(ReadBarcode.this)
                                .execute("1", dealerIsdn, serialSim);
                    }
                }else {
                    Toast.makeText(getApplicationContext(), serialSim, Toast.LENGTH_SHORT).show();
                    // Adds the serial and shares the same list object with SharedData.
                    lstSerialSimList.add(serialSim);
                    SharedData.getInstance().tempSerialListScan = lstSerialSimList;

                    // Marks the next step as allowed and opens the preview with the updated list.
                    if(lstSerialSimList.size() >= 1){
                        SharedData.getInstance().isGoNextStep = 1;
                        Intent i = new Intent(ReadBarcode.this, PreviewListSerial.class);
                        startActivity(i);
                    }else{
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                callCamera(flaw);
                            }
                        };
                        handler.postDelayed(r, 1 * 1000);
                    }
                }
            }else {
                //Add data in SharedData
                SharedData.getInstance().serial = serialSim;
                // Single-scan mode returns the serial under "SerialSim" with RESULT_OK and closes
                // the scanner.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("SerialSim", serialSim);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        } else {
            //tatCamera
            mScannerView.stopCamera();
            // The camera stays off until the user presses OK; the dialog can't be cancelled, so OK
            // is the only way to resume.
            showWrongSerial();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the camera on stop as well as on pause.
        mScannerView.stopCamera();
    }

    /**
     * OK calls the no-argument callCamera, which uses the plain startCamera in either mode.
     */
    public void showWrongSerial(){
        new LovelyStandardDialog(this, R.style.TintTheme)
                .setTopColorRes(R.color.main_darker_color)
                .setIcon(R.drawable.ic_action_about)
                .setCancelable(false)
                .setTitle(R.string.notification)
                .setMessage(getString(R.string.error_wrong_serial))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callCamera();
                    }
                })

                .show();
    }

    /**
     * An asynctask to check a scanned serial with the gateway.
     */
    private class checkSerialTask extends AsyncTask<String, Byte, Integer> {
        private Context mContext;
        private ProgressDialog progress;
        private RequestGatewayWS httpRequest;

        /**
         * The progress dialog is shown at construction, on the calling thread, can't be dismissed
         * by the user, and closes at the end of onPostExecute.
         */
        public checkSerialTask(Context mContext) {
            this.mContext = mContext;
            httpRequest = new RequestGatewayWS(mContext);
            this.progress = new ProgressDialog(mContext);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 when there is no connection or when the request throws before result is set;
            // onPostExecute reports both as a connection error.
            int result = 0;
            if (Utils.hasConnection(mContext)) {
                int action = Integer.parseInt(params[0]);
                int resultRequest = -1;
                String snUrl;
                switch (action) {
                    case 1:// check serial
                        try {
                            httpRequest.addParam("dealerIsdn", params[1]);
                            httpRequest.addParam("serial", params[2]);
                            httpRequest.addParam("token", Login.token);

                            String dealerIsdn = params[1];
                            String serial = params[2];
                            snUrl = "https://apigw.example/apigw?wsdl";
                            resultRequest = httpRequest.sendRequestWSNoLog(snUrl, "checkSerialImport");

                            // Example: action 1 with gateway result 1 gives 1 and takes the
                            // success branch, while a gateway result of -1 gives -1 and takes the
                            // web-service error branch.
                            result = action * resultRequest;
                        } catch (Exception ex) {
                            Log.e("Error: ", ex.toString());
                        }
                        break;
                    default:
                        // resultRequest is still -1 here, so any other action gives a negative
                        // result, for example 2 gives -2.
                        result = action * resultRequest;
                        break;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            try {
                if (resultCode > 0) {//success
                    String serviceErrorCodeResult = httpRequest.getErrorCodeGW();
                    String codeResult = httpRequest.getErrorCode();
                    String messageCodeResult = httpRequest.getMessageCode();
                    String desResult = httpRequest.getErrorDecription();
                    GetServiceString stringService = new GetServiceString();
                    String messageShow = stringService.getMessage(getApplicationContext(), messageCodeResult);
                    // The serial is accepted only when both the gateway code and the service code
                    // are "0".
                    if (serviceErrorCodeResult != null && serviceErrorCodeResult.equals("0") && codeResult != null && codeResult.equals("0")) {
                        //add serial to list
                        Toast.makeText(getApplicationContext(), serialScanSim, Toast.LENGTH_SHORT).show();
                        lstSerialSimList.add(serialScanSim);
                        //Add data to shared data
                        SharedData.getInstance().tempSerialListScan = lstSerialSimList;
                        callCamera(flaw);
                    } else if (codeResult != null && !codeResult.isEmpty()) {
                        //show message error from server
                        Toast.makeText(getApplicationContext(), messageShow, Toast.LENGTH_SHORT).show();
                        // A non-empty service code means the server rejected the serial; its
                        // message code is turned into text by GetServiceString.
                        callCamera(flaw);
                    } else {
                        AlertDialog.infoDialog(mContext, getString(R.string.error_call_webservice));
                        callCamera(flaw);
                    }
                } else if (resultCode == 0) {
                    // Zero means no connection, or that the request threw.
                    AlertDialog.infoDialog(mContext, getString(R.string.error_connect_internet));
                    callCamera(flaw);
                } else {
                    // A negative code means the web-service call itself failed.
                    AlertDialog.infoDialog(mContext, getString(R.string.error_call_webservice));
                    callCamera(flaw);
                }
            } catch (Exception ex) {
                // Any exception while reading the response still restarts the camera, so scanning
                // does not stall.
                callCamera(flaw);
                Log.e("Error: ", ex.toString());
            }
            // Runs after every branch, including the exception path.
            this.progress.dismiss();
        }
    }
}
