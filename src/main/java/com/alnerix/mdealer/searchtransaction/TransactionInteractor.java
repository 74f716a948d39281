/*
 * Runs one transaction search or export request off the UI thread and reports the outcome to a
 * TransactionPresenter. The caller passes a single map whose key_type_search entry picks the
 * gateway operation, and every other entry is forwarded as a request parameter together with the
 * stored msisdn. doInBackground sends the request through a RequestGatewayWS and, for the export
 * types, downloads the returned file into the public Downloads directory. onPostExecute then reads
 * response tags from that same request object and routes to the success, download-success or error
 * callback. The integer passed between the two phases is the search type multiplied by the request
 * result.
 */
package com.alnerix.mdealer.searchtransaction;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.searchtransaction.model.TotalTransactionModel;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.ws.RequestGatewayWS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * Only params[0] is read, and the Integer result carries the routing code to onPostExecute; like
 * any AsyncTask an instance can execute once, so callers create a new one per request.
 */
public class TransactionInteractor extends AsyncTask<Map<String, String>, Byte, Integer> {

    // Variable
    private TransactionPresenter transactionPresenter;
    /**
     * One request object per task: doInBackground fills its parameters and sends it, and
     * onPostExecute later reads the response tags and error codes from the same instance.
     */
    private final RequestGatewayWS req;
    private final Context context;
    public static final String KEY_TYPE = "type";
    public static final String KEY_PAGESIZE = "pageSize";
    public static final String KEY_PAGEINDEX = "pageIndex";
    public static final String KEY_SEARCHNAME = "searchName";
    public static final String KEY_SEARCHISDN = "searchIsdn";
    public static final String KEY_FROMDATE = "fromDate";
    public static final String KEY_TODATE = "toDate";
    public static final String KEY_MSISDN = "msisdn";
    public static final String DEFAULT_PAGE_SIZE = "10";
    /**
     * Map key for the request kind; its value is parsed as an int and is the one entry not sent to
     * the gateway.
     */
    public static final String KEY_TYPE_SEARCH = "key_type_search";
    // 2 : option search
    // 1 : option default
    // 3 : export file
    // 4 : export file summary
    private String pathFile;


    // Constructor
    public TransactionInteractor(Context context, TransactionPresenter transactionPresenter) {
        this.transactionPresenter = transactionPresenter;
        this.context = context;
        req = new RequestGatewayWS(context);
    }

    // Override
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the background work starts, so the presenter can show
        // progress first.
        transactionPresenter.onProcessStart();
    }

    // Chay ngam
    @SafeVarargs
    @Override
    protected final Integer doInBackground(Map<String, String>... params) {
        int result = 0;
        Map<String, String> param = params[0];
        // A null map yields -1, which onPostExecute handles like any other non-positive code.
        if (param == null) {
            return -1;
        }
        try {
            // A missing or non-numeric type throws here and the catch turns it into -1; a number
            // outside 1 to 4 matches no case, leaves result at 0 and also ends in the error path.
            int typeSearch = Integer.parseInt(param.get(KEY_TYPE_SEARCH));
            for (String key : param.keySet()) {
                if (key.equals(KEY_TYPE_SEARCH)) {
                    continue;
                }
                req.addParam(key, param.get(key));
            }
            SharedPreferences mSharePreferentce = context.getSharedPreferences("0", Context.MODE_PRIVATE);
            String msisdn = mSharePreferentce.getString("1", "N/A");
            // The msisdn is read from private preferences, falling back to N/A, and is added after
            // the caller's entries.
            req.addParam(KEY_MSISDN, msisdn);
            switch (typeSearch) {
                case 1:
                    // Types 1 and 2 fall back to a page size of 10 when the map has no page size
                    // or an empty one.
                    if (TextUtils.isEmpty(param.get(KEY_PAGESIZE))) {
                        req.addParam(KEY_PAGESIZE, DEFAULT_PAGE_SIZE);
                    }
                    result = req.sendRequestWSLog(context, "https://apigw.example/apigw?wsdl", "getTransDigital", "ReportTransactionActivity", Login.token, "doInBackground", "");
                    // Multiplying by the type lets onPostExecute tell the request kinds apart: a
                    // request result of 1 with type 2 gives 2, while -1 gives -2 and is reported
                    // as an error.
                    result = typeSearch * result;
                    break;
                case 2:
                    if (TextUtils.isEmpty(param.get(KEY_PAGESIZE))) {
                        req.addParam(KEY_PAGESIZE, DEFAULT_PAGE_SIZE);
                    }
                    result = req.sendRequestWSLog(context, "https://apigw.example/apigw?wsdl", "sumTransDigital", "SearchSummaryTracsactionActivity", Login.token, "doInBackground", "");
                    result = typeSearch * result;
                    break;
                case 3:
                case 4:
                    if (typeSearch == 3) {
                        result = req.sendRequestWSLog(context, "https://apigw.example/apigw?wsdl", "exportTransDigital", "SearchSummaryTracsactionActivity", Login.token, "doInBackground", "");
                    }
                    if (typeSearch == 4) {
                        result = req.sendRequestWSLog(context, "https://apigw.example/apigw?wsdl", "expSumTransDigital", "SearchSummaryTracsactionActivity", Login.token, "doInBackground", "");
                    }
                    // The download runs only when the request didn't return -1 and the response
                    // has a non-empty urlFile tag; otherwise pathFile stays null.
                    if (result != -1 && !TextUtils.isEmpty(req.getTagVal("urlFile"))) {
                        pathFile = handlerDownloadFile(req.getTagVal("urlFile"));
                    }
                    result = typeSearch * result;
                    break;
            }
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        try {
            // Every non-positive code (null map, bad or unknown type, failed request) ends in
            // onProcessError with an empty message.
            if (result > 0) {
                String errorCode = req.getErrorCode();
                // Error code 2 is checked before the type switch, for every request kind; the
                // context must be an Activity for the session dialog cast to succeed.
                if ("2".equals(errorCode)) {
                    transactionPresenter.onProcessError("");
                    AlertDialog.showSessionExpired((Activity) context);
                    return;
                }
                switch (result) {
                    case 1:
                    case 2:
                        String errorCodeGW = req.getErrorCodeGW();
                        String errorDescription = req.getErrorDecription();
                        // Totals come from single response tags and the rows from the repeated
                        // transaction elements, and both reach the presenter together in one
                        // callback.
                        String total = req.getTagVal("total");
                        String totalAmountReload = req.getTagVal("totalAmountReload");
                        String totalAmountReceive = req.getTagVal("totalAmountReceive");
                        String totalAmountTransfer = req.getTagVal("totalAmountTransfer");
                        String totalAmountAfterDis = req.getTagVal("totalAmountAfterDis");
                        // model
                        TotalTransactionModel totalTransactionModel = new TotalTransactionModel();
                        totalTransactionModel.setTotal(total);
                        totalTransactionModel.setTotalAmountReceive(totalAmountReceive);
                        totalTransactionModel.setTotalAmountReload(totalAmountReload);
                        totalTransactionModel.setTotalAmountTransfer(totalAmountTransfer);
                        totalTransactionModel.setTotalAmountAfterDis(totalAmountAfterDis);
                        ArrayList<TransactionModel> listTransaction = req.parseXMLToListObject("transaction", TransactionModel.class);
                        transactionPresenter.onProcessSuccess(listTransaction, totalTransactionModel);
                        break;
                    case 3:
                    case 4:
                        String errorComfirm = req.getErrorCode();

                        // Error code 1 shows the server's own description; otherwise an empty
                        // pathFile, meaning no download or a failed one, maps to the generic
                        // webservice error string.
                        if ("1".equals(errorComfirm)) {
                            errorDescription = req.getErrorDecription();
                            transactionPresenter.onProcessError(errorDescription);
                        } else if (TextUtils.isEmpty(pathFile)) {
                            transactionPresenter.onProcessError(context.getResources().getString(R.string.error_call_webservice));
                        } else {
                            transactionPresenter.onDownloadFileSuccess(pathFile);
                        }
                        break;
                }
            } else {
                transactionPresenter.onProcessError("");
            }
        } catch (Exception e) {
            Log.e("Error", e.toString());
            transactionPresenter.onProcessError(e.toString());
        }
    }

    /**
     * Saves the file at url into the public Downloads directory and returns its path, or null on a
     * non-200 response, on cancellation or on any exception.
     */
    private String handlerDownloadFile(String url) {

        OutputStream output = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            int fileLength = connection.getContentLength();
            input = connection.getInputStream();
            String fileName = "";
            // The file name is the text after the last slash, e.g. ".../files/report.xlsx" gives
            // "report.xlsx"; with no slash, or one only at index 0, it stays empty.
            int pos = url.lastIndexOf('/');
            if (pos > 0) {
                fileName = url.substring(pos + 1);
            }

            File dest = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS),
                    fileName);
            output = new FileOutputStream(dest);

            byte data[] = new byte[4096];
            int count;
            // Copies in 4096-byte chunks and checks cancellation between chunks, so a cancelled
            // task stops early and returns null.
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                output.write(data, 0, count);
            }
            return dest.getPath();
        } catch (Exception e) {
            Log.e("Error", e.toString());
            return null;
        } finally {
            // Close failures are ignored because the result is already decided; the connection is
            // released in every case.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
    }
}
