/*
 * Shows the home screen as a fragment: it builds the menu list from MainMenuData using values read
 * from shared preferences, and routes every tap back through onClick, which opens the matching
 * activity. Two menu actions call the gateway first through the inner CallWSAsynTask. Cash-in
 * chains an account check and a parameter fetch before opening its screen. SIM scanning fetches
 * the agent's stored coordinates and compares them with the device location. That location comes
 * from a GoogleApiClient that is built only when Play Services is available, connected in onStart,
 * disconnected in onStop, and kept in lastLocation by onConnected, onLocationChanged and
 * getLocation.
 */
package com.alnerix.mdealer.home;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.alnerix.mdealer.ChangeSimAO.ChangeSimA0;
import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.MyQRCode.MyQRCode;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.RestoreNumber.RestoreNumberActivity;
import com.alnerix.mdealer.ScanSim.ScanSimActivity;
import com.alnerix.mdealer.buyNumber.BuyNumberActivity;
import com.alnerix.mdealer.cashin.CashInEmoneyAccount;
import com.alnerix.mdealer.changeSIM4G.ChangeSim4G;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.exchange.CellServiceMenu;
import com.alnerix.mdealer.ftth.FTTHMenuActivity;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.multiLevelAgentManagment.MultiAgentManagerActivity;
import com.alnerix.mdealer.orderGood.OrderGoodActivity;
import com.alnerix.mdealer.registerSub.RegisterSub;
import com.alnerix.mdealer.subscriber.SearchSubscriberActivity;
import com.alnerix.mdealer.supportChannel.SupportChannelActivity;
import com.alnerix.mdealer.topupforsubscriber.TopUpSubscriberActivity;
import com.alnerix.mdealer.updateCustomerProfile.UpdateCustomerProfile;
import com.alnerix.mdealer.updateSimProfile.UpdateSIMProfile;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.DistanceCalculation;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.RuntimePermissionLocation;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.views.MasterButton;
import com.alnerix.ws.RequestGatewayWS;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the header views and for every menu item view, and as the
 * location listener and connection callback of its own Play Services client.
 */
public class Home extends Fragment implements View.OnClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    ImageView imageView_openSlider, imgQrCode;
    LinearLayout linear_openSlider;
    SharedPreferences sharedPreferences;
    private ProgressDialog progressDialog;
    String ownerType;
    private RecyclerView mRecyclerView;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Latest known device position; stays null until a fix arrives, and
     * calculateDistanceForScanSim refuses to continue while it is null.
     */
    private Location lastLocation;
    /**
     * Held in a field so the anonymous button listeners can dismiss the dialog that holds them;
     * each handle method replaces it with a new dialog.
     */
    private Dialog dialogNotification;
    /**
     * Id of the extra buy-number item; it shares one switch in onClick with the MainMenuData ids,
     * so it must stay distinct from all of them.
     */
    static final int BUY_SIM = 100;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.import_image_action_bar, menu);
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.done).setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home, container, false);
        setHasOptionsMenu(true);

        // The same preference file is opened again in onPostExecute to store the cash-in limits.
        sharedPreferences = getActivity().getSharedPreferences("0", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(getActivity());
        // Back can cancel the dialog but a touch outside cannot; this one dialog is reused by both
        // gateway flows.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));

        imageView_openSlider = (ImageView) view.findViewById(R.id.imageView_openSlider);
        imgQrCode = (ImageView) view.findViewById(R.id.imgQrCode);
        linear_openSlider = (LinearLayout) view.findViewById(R.id.linear_openSlider);
        imageView_openSlider.setOnClickListener(this);
        linear_openSlider.setOnClickListener(this);
        imgQrCode.setOnClickListener(this);

        ownerType = SharedData.getInstance().ownerType;

        //setup recyclerView
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rc_main_menu);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Missing keys give "N/A"; for strLevel that makes Integer.valueOf throw below, so the
        // menu stays empty and only the error is logged.
        String strLevel = sharedPreferences.getString("111", "N/A");
        String ownerCode = sharedPreferences.getString("ownerCode", "N/A");
        // Compared case-insensitively with "true"; any other stored value, including the "N/A"
        // default, turns the lock off.
        String isLockScanSim = sharedPreferences.getString("isLockScanSim", "N/A");
        Boolean allowChangeSim = sharedPreferences.getBoolean("allowchangesim", false);

        ArrayList<MasterButton> mainMenu = new ArrayList<>();

        // The QR icon appears only when the stored level is exactly the string "2".
        imgQrCode.setVisibility(strLevel.equals("2") ? View.VISIBLE : View.GONE);
        try {
            List<MasterButton> data = MainMenuData.getMenu(
                Integer.valueOf(strLevel), ownerCode, isLockScanSim.toLowerCase().equals("true"), allowChangeSim);
            // The buy-number item is added only for owner codes containing "_DA_", only when the
            // list is not empty, and not when the list already ends with BUY_SIM.
            if (ownerCode.contains("_DA_") && data.size() > 0 && data.get(data.size() - 1).getId() != BUY_SIM) {
                data.add(MasterButton.from(BUY_SIM, R.drawable.ic_buy_number, R.string.buy_number));
            }
            mainMenu.addAll(data);
        }
        catch (Exception e){
            Log.e(getTag(), "Main menu data is invalid! Please check file MainMenuData.java");
            Log.e(getTag(), e.toString());
        }

        // The adapter gets this fragment as listener, so item taps arrive in onClick below.
        mRecyclerView.setAdapter(new HomeMenuAdapter(mainMenu, this));

        // When Play Services is missing, googleApiClient stays null, so onStart and onStop skip it
        // and no location is ever tracked.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
            buildGoogleApiClient();
            createLocationRequest();
        }

        return view;
    }

    public void openSlider() {
        ((MainActivity) getActivity()).openSlider();
    }

    /**
     * Runs every time the fragment returns, so the shared selection state is reset and the
     * location refreshed after each visit to another screen.
     */
    public void onResume() {
        super.onResume();
        SharedData.getInstance().position = 1;
        SharedData.getInstance().serial = "";
        // The returned location is ignored; the call only refreshes lastLocation.
        getLocation();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (v.getId()) {
            case R.id.imageView_openSlider:
                openSlider();
                break;
            case R.id.linear_openSlider:
                openSlider();
                break;
            case R.id.imgQrCode:
                startActivity(new Intent(getActivity(), MyQRCode.class));
                break;
            case R.id.btn_register_new_sim:
                startActivity(new Intent(getActivity(), RegisterSub.class));
                break;
            case R.id.btn_update:
                startActivity(new Intent(getActivity(), UpdateSIMProfile.class));
                break;
        }
        // menu items have no view id; everything else is handled above
        if (id >= 0) return;

        // Menu item views are children of the RecyclerView, so their holder carries the
        // MasterButton id written in onBindViewHolder.
        HomeMenuAdapter.ItemViewHolder item = (HomeMenuAdapter.ItemViewHolder) mRecyclerView.getChildViewHolder(v);
        switch (item.id) {
            case MainMenuData.ORDER_GOODS:
                startActivity(new Intent(getActivity(), OrderGoodActivity.class));
                break;
            case MainMenuData.CHANGE_SIM_4G:
                startActivity(new Intent(getActivity(), ChangeSim4G.class));
                break;
            case MainMenuData.REGISTER_SIM:
                startActivity(new Intent(getActivity(), RegisterSub.class));
                break;
            case MainMenuData.CHANGE_INFO_OLD_CUSTOMER:
                startActivity(new Intent(getActivity(), UpdateSIMProfile.class));
                break;
            case MainMenuData.REGISTER_INFO_EMONEY_ACCOUNT:
                startActivity(new Intent(getActivity(), UpdateCustomerProfile.class));
                break;
            case MainMenuData.CHANGE_SIM_OA:
                startActivity(new Intent(getActivity(), ChangeSimA0.class));
                break;
            case MainMenuData.CONNECT_SUBSCRIBER:
                startActivity(new Intent(getActivity(), SearchSubscriberActivity.class));
                break;
            case MainMenuData.SCAN_SIM:
                // Scan SIM is opened only after the permission, connection, GPS and distance
                // checks in handleLocationBeforeScanSim.
                handleLocationBeforeScanSim();
                break;
            case MainMenuData.RESTORE_NUMBER:
                startActivity(new Intent(getActivity(), RestoreNumberActivity.class));
                break;
            case MainMenuData.CASH_IN:
                // Without a connection nothing more happens here; otherwise the cash-in chain
                // starts with case "1" and the number stored under key "1".
                if (Utils.checkInternetConnection(getActivity())) {
                    progressDialog.show();
                    new CallWSAsynTask().execute("1", sharedPreferences.getString("1", "N/A"));
                }
                break;
            case MainMenuData.TOP_UP_FOR_SUBSCRIBER:
                startActivity(new Intent(getActivity(), TopUpSubscriberActivity.class));
                break;
            case MainMenuData.SELL_SERVICE:
                startActivity(new Intent(getActivity(), CellServiceMenu.class));
                break;
            case MainMenuData.FTTH:
                startActivity(new Intent(getActivity(), FTTHMenuActivity.class));
                break;
            case MainMenuData.SUPPORT_CHANNEL:
                startActivity(new Intent(getActivity(), SupportChannelActivity.class));
                break;
            case MainMenuData.MULTI_LEVEL_AGENT_MANAGEMENT:
                startActivity(new Intent(getActivity(), MultiAgentManagerActivity.class));
                break;
            case BUY_SIM:
                startActivity(new Intent(getActivity(), BuyNumberActivity.class));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            // Connecting leads to onConnected, which seeds lastLocation and starts updates.
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            // Stops the client while the fragment is not visible; onStart connects it again.
            googleApiClient.disconnect();
        }
    }

    /**
     * call when click button scan sim
     */
    private void handleLocationBeforeScanSim() {
        // Returns when the fragment is detached, since every later step needs the activity.
        if (getActivity() == null) return;

        // Checks run in order: location permission, then connection, then GPS; only when all pass
        // is the gateway asked for the agent's location with case "3".
        if (RuntimePermissionLocation.checkingPermissionLocationState(getActivity())) {
            if (Utils.checkInternetConnection(getActivity())) {
                if (Utils.isGPSTurnOn(getActivity())) {
                    progressDialog.show();
                    // Defaults to "" here, unlike the "N/A" default used for the cash-in call.
                    String dealerIsdn = sharedPreferences.getString("1", "");
                    new CallWSAsynTask().execute("3", dealerIsdn);
                } else {
                    handleGPSProvider();
                }
            }
        } else {
            // Below API 23 nothing is requested, so a missing permission makes the tap do nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 8 is the one matched in onRequestPermissionsResult.
                requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"}, 8);
            }
        }
    }

    /**
     * receives user interaction with the permission dialog (e.g. whether he granted or denied the permission).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, coarse location, is checked. A grant does nothing more, so the
        // user taps Scan SIM again. A denial leads to the settings dialog only when the helper
        // reports that no rationale should be shown.
        if (requestCode == 8 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!RuntimePermissionLocation.shouldShowRequestPermission(getActivity())) {
                    handleLocationPermission();
                }
            }
        }
    }

    /**
     * @param params 0 - latitude, 1 - longitude.
     *               Calculate distance from my location to point and check max distance range for scan sim.
     */
    private void calculateDistanceForScanSim(String... params) {
        // Without any fix yet the check cannot run, so the user gets the unknown-location warning.
        if (lastLocation == null) {
            progressDialog.dismiss();
            AlertDialog.warningDialog(getActivity(), getString(R.string.unknown_location));
            return;
        }

        String latitudeStr = params[0];
        String longitudeStr = params[1];

        String warningMsg = getString(R.string.err_exceed_the_allowable_distance_scan_sim);
        double lat, lon;
        // Unparsable coordinates from the gateway are reported with the same distance warning.
        try {
            lat = Double.parseDouble(latitudeStr);
            lon = Double.parseDouble(longitudeStr);
        } catch (NumberFormatException ex) {
            AlertDialog.warningDialog(getActivity(), warningMsg);
            progressDialog.dismiss();
            return;
        }

        progressDialog.dismiss();
        LatLng myLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        LatLng agentLatLng = new LatLng(lat, lon);
        DistanceCalculation distanceCalculation = new DistanceCalculation();
        // The device position is the first point and the agent's stored point the second.
        double distance = distanceCalculation.calculateDistance(myLatLng, agentLatLng);
        // The limit is 50.0 in whatever unit DistanceCalculation returns, and equality counts as
        // inside: 49.9 opens ScanSimActivity, 50.1 shows the warning.
        if (distance <= 50.0F) {
            startActivity(new Intent(getActivity(), ScanSimActivity.class));
        }
        else {
            AlertDialog.warningDialog(getActivity(), getString(R.string.err_exceed_the_allowable_distance_scan_sim));
        }
    }

    public Location getLocation() {
        try {
            // Updates are requested first so later fixes reach onLocationChanged. If
            // getLastLocation throws, null is returned and lastLocation keeps its old value.
            startLocationUpdates();

            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            return lastLocation;
        } catch (Exception e) {
            return null;
        }
    }

    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    protected void createLocationRequest() {
        // Updates every 20000 ms, never faster than 5000 ms, at high accuracy.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(20000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {
        try {
            // Failures are swallowed, so calls made before the client connects do nothing;
            // onConnected requests the updates again.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } catch (Exception e) {
        }
    }

    public void handleGPSProvider() {
        dialogNotification = AlertDialog.showDialogNotification(getActivity(), true,
            getString(R.string.location_is_disabled),
            getString(R.string.turn_on), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogNotification.dismiss();
                    // Opens the system location settings; on return onResume refreshes the
                    // location, but Scan SIM must be tapped again.
                    Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(viewIntent);
                }
            },
            getString(R.string.try_again), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogNotification.dismiss();
                    // Dismisses and builds the same dialog again; GPS is not checked on this path.
                    handleGPSProvider();
                }
            });
        dialogNotification.show();
    }

    /**
     * Shown when the location permission was denied permanently; leads to the app settings.
     */
    public void handleLocationPermission() {
        String content = getString(R.string.request_location_permission_scan_sim) + "\n" +
            getString(R.string.request_location_permission_guide);
        dialogNotification = AlertDialog.showDialogNotification(getActivity(), false,
            content,
            getString(R.string.open_settings), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogNotification.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package" URI with this app's package name selects this app's page in the
                    // system settings.
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            },
            getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogNotification.dismiss();
                }
            });
        dialogNotification.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every new fix replaces the stored one, and the distance check uses the newest.
        lastLocation = location;
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Seeds lastLocation right away, since periodic updates can take up to the request
        // interval to arrive.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        startLocationUpdates();
    }

    /**
     * Suspension leaves lastLocation as it was, so the last known fix is still used.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failed connection leaves lastLocation null, which the distance check reports as an unknown
     * location.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Parameter 0 is the case number as a string ("1" account check, "2" parameter fetch, "3"
     * agent location) and parameter 1 the phone number; the result code is handed to
     * onPostExecute.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayWS req;

        public CallWSAsynTask() {
            // Each task owns a new request object: doInBackground adds its parameters and sends
            // it, and onPostExecute reads the response fields from it.
            req = new RequestGatewayWS(getActivity());
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 when there is no connection, which onPostExecute reports as a failed web
            // service call.
            int resultCode = 0;
            if (Utils.hasConnection(getActivity())) {
                int caseValue = Integer.parseInt(params[0]);
                int result = -1;
                try {
                    switch (caseValue) {
                        case 1:
                            result = buildRequestWSLogCase12(params[1], "checkEmoneyAccount");
                            break;
                        case 2:
                            result = buildRequestWSLogCase12(params[1], "getValueParameters");
                            break;
                        case 3:
                            req.addParam("dealerIsdn", params[1]);
                            req.addParam("token", Login.token);
                            // The location lookup is sent without the logging used by cases 1 and
                            // 2.
                            result = req.sendRequestWSNoLog("https://apigw.gateway.example/apigw?wsdl", "getLocationAgent");
                            break;
                    }
                    // The product equals the case number when the send returns 1, e.g. case 3
                    // times 1 gives 3; a non-positive result gives a non-positive code, which
                    // onPostExecute treats as failure.
                    resultCode = caseValue * result;
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                }
            }
            return resultCode;
        }

        private int buildRequestWSLogCase12(String msisdn, String method) {
            // Keeps only the last 9 characters, e.g. "A123456789" becomes "123456789"; shorter
            // values pass unchanged.
            if (msisdn.length() > 9) {
                msisdn = msisdn.substring(msisdn.length() - 9, msisdn.length());
            }
            req.addParam("language", Utils.getLanguage(getActivity()));
            req.addParam("msisdn", msisdn);

            String description = "msisdn: " + msisdn;
            return req.sendRequestWSLog(getActivity(), "https://apigw.gateway.example/apigw?wsdl", method, "HOME", Login.token, "doInBackground", description);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            try {
                // Only a positive code means the call returned; zero or negative means no
                // connection or a failed send.
                if (resultCode > 0) {
                    String errorCodeWS = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String description = req.getErrorDecription();

                    // The mapped message is used only by case 3; cases 1 and 2 show the raw
                    // description.
                    String message = new GetServiceString().getMessage(getActivity(), messageCode);
                    new GetServiceString().getMessage(getActivity(), description);

                    switch (resultCode) {
                        case 1:
                            // A call succeeds only when both the gateway code and the service code
                            // are "0".
                            if (errorCodeWS != null && errorCodeWS.equals("0") && errorCode != null && errorCode.equals("0")) {
                                // The parameter fetch runs in a new task, so its request holds
                                // none of the first call's parameters; the progress dialog stays
                                // open across both calls.
                                new CallWSAsynTask().execute("2", sharedPreferences.getString("1", "N/A"));
                            } else {
                                AlertDialog.warningDialog(getActivity(), description);
                                progressDialog.dismiss();
                            }
                            break;
                        case 2:
                            if (errorCodeWS != null && errorCodeWS.equals("0") && errorCode != null && errorCode.equals("0")) {
                                String minimumAmountUSD = req.getTagVal("minimumAmountUSD");
                                String maximunAmountUSD = req.getTagVal("maximumAmountUSD");
                                String minimumAmountRIEL = req.getTagVal("minimumAmountRIEL");
                                String maximunAmountRIEL = req.getTagVal("maximumAmountRIEL");
                                String maximunContent = req.getTagVal("maximumContent");
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("0", Context.MODE_PRIVATE).edit();
                                // A missing or non-numeric limit throws here, and the outer catch
                                // dismisses the dialog without any alert and without opening the
                                // screen.
                                editor.putInt("minimumAmountUSD", Integer.parseInt(minimumAmountUSD));
                                editor.putInt("maximumAmountUSD", Integer.parseInt(maximunAmountUSD));
                                editor.putInt("minimumAmountRIEL", Integer.parseInt(minimumAmountRIEL));
                                editor.putInt("maximumAmountRIEL", Integer.parseInt(maximunAmountRIEL));
                                editor.putInt("maximumContent", Integer.parseInt(maximunContent));
                                // commit writes the limits synchronously, before the cash-in
                                // screen is started.
                                editor.commit();
                                progressDialog.dismiss();
                                startActivity(new Intent(getActivity(), CashInEmoneyAccount.class));
                            } else {
                                AlertDialog.warningDialog(getActivity(), description);
                                progressDialog.dismiss();
                            }
                            break;

                        case 3:
                            if (errorCodeWS != null && errorCodeWS.equals("0") && errorCode != null && errorCode.equals("0")) {
                                // Tag "x" is used as latitude and "y" as longitude.
                                String latitude = req.getTagVal("x");
                                String longitude = req.getTagVal("y");
                                calculateDistanceForScanSim(latitude, longitude);
                            } else {
                                // Falls back to the raw description when no mapped message exists.
                                message = !TextUtils.isEmpty(message) ? message : description;
                                AlertDialog.warningDialog(getActivity(), message);
                                progressDialog.dismiss();
                            }
                            break;

                    }
                } else {
                    progressDialog.dismiss();
                    AlertDialog.warningDialog(getActivity(), getString(R.string.error_call_webservice));
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                progressDialog.dismiss();
            }
        }
    }
}
