/*
 * Screen that lists the user's sub-dealers and lets them transfer to, edit or remove one. onCreate
 * binds views, wires the buttons, reads the phone number from preferences and requests the list.
 * Each gateway call goes through CallWSAsyncTask, which shows the shared progress dialog and sends
 * the parameter map in the background. Back on the main thread it either refills mSubDealers in
 * place for the adapter or, after a delete, requests the list again. The add and edit screens
 * return here and trigger a reload on RESULT_OK.
 */
package com.alnerix.mdealer.dealerManagement;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.dealerManagement.addDealer.AddDealerActivity;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.transfer.TransferActivity;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.ws.RequestGatewayWS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealerManagementActivity extends AppCompatActivity implements View.OnClickListener, RecyclerSubDealerAdapter.SubDealerMenuCallBack {

    /**
     * Operation names sent to the gateway; onPostExecute compares wsName against them to decide
     * how to handle the reply.
     */
    private static final String GET_LIST_SUB_DEALER = "getSubDigitalDealer";
    private static final String DELETE_SUB_DEALER = "delSubDigitalDealer";
    private static final String SERVICE_URL = "https://apigw.gateway.example/apigw?wsdl";

    private ImageView btnBack;
    private ImageView btnAdd;
    private RecyclerView mRecyclerView;

    /**
     * The same list instance the adapter holds, so it is only cleared and refilled, never
     * replaced.
     */
    private List<SubDealer> mSubDealers;
    private RecyclerSubDealerAdapter mDealerAdapter;

    private String phoneNumber;
    /**
     * Shared by every task: each CallWSAsyncTask constructor shows it and the task dismisses it
     * when it finishes; it can be cancelled, but not by touching outside.
     */
    private ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_management);
        bindUi();
        setUpListener();
        initData();
    }

    private void bindUi() {
        btnBack = findViewById(R.id.btn_back);
        btnAdd = findViewById(R.id.btn_add);
        mRecyclerView = findViewById(R.id.recycler_sub_dealer);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
    }

    private void setUpListener() {
        btnAdd.setOnClickListener(this);
        btnBack.setOnClickListener(this);

    }

    private void initData() {
        mSubDealers = new ArrayList<>();
        // The stored number becomes the msisdn parameter of every request; if it is absent, "N/A"
        // is sent instead.
        sharedPreferences = getSharedPreferences("0", Context.MODE_PRIVATE);
        phoneNumber = sharedPreferences.getString("1", "N/A");
        // The activity is the menu callback, so popup choices on a row arrive in onMenuClick.
        mDealerAdapter = new RecyclerSubDealerAdapter(mSubDealers, this);
        mRecyclerView.setAdapter(mDealerAdapter);

        getListSubDealer();
    }

    void getListSubDealer() {
        Map<String, Object> params = new HashMap<>();
        params.put("msisdn", phoneNumber);
        // The leading 1 is the multiplier that doInBackground applies to the gateway result.
        new CallWSAsyncTask().execute(1, GET_LIST_SUB_DEALER, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // Add and edit share one request code, so onActivityResult reloads the list after
                // either.
                startActivityForResult(AddDealerActivity.getInstance(this, AddDealerActivity.TYPE_ADD), AddDealerActivity.REQUEST_CODE);
                break;
            case R.id.btn_back:
                onBackPressed();
        }
    }

    /**
     * Receives the popup choice from a row: transfer opens the transfer screen with the dealer's
     * number and name, edit reopens the add screen in edit mode, and remove asks for confirmation
     * first.
     */
    @Override
    public void onMenuClick(int id, SubDealer subDealer) {
        switch (id) {
            case R.id.menu_transfer: {
                Intent intent = new Intent(this, TransferActivity.class);
                intent.putExtra("PHONE_NUMBER", subDealer.getPhoneNumber());
                intent.putExtra("NAME_DEALER", subDealer.getName());
                startActivity(intent);
                break;
            }
            case R.id.menu_edit:
                startActivityForResult(AddDealerActivity.getInstance(this, AddDealerActivity.TYPE_EDIT, subDealer), AddDealerActivity.REQUEST_CODE);
                break;
            case R.id.menu_remove:
                showConfirmDeleteDialog(subDealer);
                break;
        }
    }

    /**
     * A confirmation dialog with a custom layout and a transparent, full-width window; only the
     * yes button sends the delete request, with both the owner's number and the sub-dealer's
     * number.
     */
    public void showConfirmDeleteDialog(SubDealer subDealer) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm_remove_sub_dealer);

        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Map<String, Object> params = new HashMap<>();
                params.put("msisdn", phoneNumber);
                params.put("subMsisdn", subDealer.getPhoneNumber());
                new CallWSAsyncTask().execute(1, DELETE_SUB_DEALER, params);
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes, such as a cancelled add or edit, leave the list unchanged.
        if (requestCode == AddDealerActivity.REQUEST_CODE
                && resultCode == RESULT_OK) {
            getListSubDealer();
        }
    }

    /**
     * Runs one gateway call, taking a priority multiplier, an operation name and a parameter map
     * in that order. The constructor shows the progress dialog, so the task must be created on the
     * main thread.
     */
    private class CallWSAsyncTask extends AsyncTask<Object, Byte, Integer> {
        private RequestGatewayWS req;
        private String wsName = "";

        public CallWSAsyncTask() {
            progressDialog.show();
            req = new RequestGatewayWS(DealerManagementActivity.this);
        }

        @SuppressWarnings("All")
        @Override
        protected Integer doInBackground(Object... params) {
            // A missing or non-Integer first argument defaults to 1. The gateway result is
            // multiplied by it, so 1 keeps the sign and 0 forces the failure message.
            int priogroup = params[0] instanceof Integer ? (Integer) params[0] : 1;
            int result = 0;
            try {
                // Without a map in the third slot, wsName stays empty and no parameters are added,
                // so onPostExecute matches neither operation.
                if (params.length > 2 && (params[2] instanceof Map<?, ?>)) {
                    wsName = (String) params[1];
                    for (Map.Entry<String, Object> entry : ((Map<String, Object>) params[2]).entrySet()) {
                        req.addParam(entry.getKey(), entry.getValue());
                    }
                }

                // Only a positive product of this return value and priogroup makes onPostExecute
                // read the reply.
                result = req.sendRequestWSLog(DealerManagementActivity.this, SERVICE_URL, wsName, DealerManagementActivity.class.getSimpleName(), Login.token, "doInBackground", "") * priogroup;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An exception leaves 0 here, which onPostExecute reports like any non-positive result.
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                if (result > 0) {
                    String gwErrorCode = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    // Code "2" is treated as an expired session before the success check. The
                    // dialog is dismissed here because the early return skips the dismissal at the
                    // end.
                    if ("2".equals(errorCode)) {
                        progressDialog.dismiss();
                        AlertDialog.showSessionExpired(DealerManagementActivity.this);
                        return;
                    }
                    String description = req.getErrorDecription();
                    // Data is used only when both the gateway code and the service code are "0";
                    // any other pair ends without a message.
                    if (gwErrorCode != null && gwErrorCode.equals("0")
                            && errorCode != null && errorCode.equals("0")) {

                        if (wsName.equals(GET_LIST_SUB_DEALER)) {
                            List<SubDealer> dealers = req.parseXMLToListObject("subDealer", SubDealer.class);
                            // An empty reply still clears the list, so rows removed on the server
                            // also disappear here, for example after the last sub-dealer is
                            // deleted.
                            if (!dealers.isEmpty()) {
                                mSubDealers.clear();
                                mSubDealers.addAll(dealers);
                                mDealerAdapter.notifyDataSetChanged();
                            } else {
                                showMessage(getString(R.string.error_data_not_found));
                                mSubDealers.clear();
                                mDealerAdapter.notifyDataSetChanged();
                            }

                        } else if (wsName.equals(DELETE_SUB_DEALER)) {
                            // The row is not removed locally; the list is fetched again and the
                            // gateway's description is shown.
                            deleteSubDealerSuccess();
                            showMessage(description);
                        }
                    }
                } else {
                    showMessage(getString(R.string.error_call_webservice));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached on success, on failure and after caught exceptions; only the session-expired
            // path returns before it.
            progressDialog.dismiss();
        }
    }


    private void deleteSubDealerSuccess() {
        getListSubDealer();
    }

    private void showMessage(String des) {
        Toast.makeText(this, des, Toast.LENGTH_LONG).show();
    }

}
