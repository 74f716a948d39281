/*
 * Shows a searchable, paged list of support posts fetched from a web service gateway, and opens a
 * post's detail fragment when one is tapped. Every fetch goes through CallWSAsynTask, which reads
 * the shared fields keyWord, page and isLoadMore. In onPostExecute, on the UI thread, it either
 * replaces listDataCurrent or appends the next page, then rebuilds the autocomplete suggestions
 * from the list. Typing, the search icon, scrolling near the end, a restart and some back presses
 * all start a fetch. Tapping a post sends a view log in the background while the detail fragment
 * replaces the container.
 */
package com.alnerix.mdealer.supportChannel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.supportChannel.adapter.PostViewAdapter;
import com.alnerix.mdealer.supportChannel.adapter.SearchAdapter;
import com.alnerix.mdealer.supportChannel.fragment.FragmentPostDetail;
import com.alnerix.mdealer.supportChannel.object.DataPost;
import com.alnerix.mdealer.supportChannel.object.ItemSearch;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.util.ArrayList;
import java.util.List;

public class SupportChannelActivity extends Activity implements PostViewAdapter.onItemClickListener{
    /**
     * Holds only the most recently parsed page; listDataCurrent is what the adapter shows and what
     * accumulates pages.
     */
    private static List<DataPost> listData;
    private List<DataPost> listDataCurrent;
    private AutoCompleteTextView autoCompleteTextView;
    private SearchAdapter arrayAdapter;
    private ArrayList<ItemSearch> listTextSuggestion;
    private RecyclerView mRecyclerView;
    private PostViewAdapter adapter;
    private Activity act;
    private String keyWord;
    /**
     * Zero-based index of the last page merged into the list. A load-more request asks for page +
     * 1, and page is advanced only once that response succeeds.
     */
    private int page;
    private int size;
    private boolean isLoadMore;
    /**
     * Static, so shared by every instance. When true, CallWSAsynTask skips its progress dialog;
     * typing sets it, and the search icon and load-more clear it.
     */
    public static boolean isAuto;
    /**
     * Static and only read here, in onBackPressed; while true, every back press refetches the
     * list.
     */
    public static boolean isBack;
    private RelativeLayout rlSearch;
    private ImageView imageViewClearText;
    private ImageView imageViewSearch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_channel);
        act = this;
        setUpToolbar();
        listDataCurrent = new ArrayList<DataPost>();
        listTextSuggestion = new ArrayList<ItemSearch>();
        page = 0;
        size = 20;
        isLoadMore = false;
        keyWord = "";
        // initView must run first because the listener and autocomplete setup use the views it
        // finds. setData creates the adapter that the search watcher calls, so it must run before
        // any text change reaches that watcher.
        initView();
        initListener();
        initAutoComplete();
        setData();
        hideKeyBoard();
        // The first fetch uses the empty keyword at page 0 and replaces the list. It shows the
        // progress dialog unless the static isAuto is still true.
        new CallWSAsynTask().execute("1");
    }

    private void setData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(act);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new PostViewAdapter(layoutManager, mRecyclerView, listDataCurrent,this,act);
        adapter.setLoadMore(new PostViewAdapter.ILoadMore() {
            @Override
            public void onLoadMore() {
                // Loads more only when over 10 posts are shown and size * page < 500, so with size
                // 20 it stops once page reaches 25. The null entry is a loading row that
                // removeLoadingRow takes off when the response arrives.
                if (listDataCurrent != null && listDataCurrent.size() > 10 && size * page < 500){
                    listDataCurrent.add(null);
                    adapter.notifyItemInserted(listDataCurrent.size()-1);
                    isLoadMore = true;
                    isAuto = false;
                    new CallWSAsynTask().execute("1");
                }
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

    }

    private void initListener() {
        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
            }
        });
        // This watcher only toggles the clear icon; the second watcher, added in initAutoComplete,
        // performs the search.
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0){
                    imageViewClearText.setVisibility(View.VISIBLE);
                }
                else {
                    imageViewClearText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imageViewClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                // Setting empty text fires the search watcher, so the list reloads from page 0
                // with an empty keyword.
                autoCompleteTextView.setText("");
            }
        });
        imageViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                // Searches with the keyword the watcher already stored, from page 0, replacing the
                // list and showing the progress dialog.
                page = 0;
                isLoadMore = false;
                isAuto = false;
                new CallWSAsynTask().execute("1");
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The refetch in onRestart replaces the list, so page must count from the first page
        // again.
        page = 0;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isLoadMore = false;
        // Refetches with the current keyword as a replacing fetch; page was reset in onStop.
        new CallWSAsynTask().execute("1");
    }

    private void initView() {
        rlSearch = (RelativeLayout) findViewById(R.id.rl_autocomplete_text);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.auto_text_search);
        imageViewClearText = (ImageView) findViewById(R.id.image_view_clear_auto_text);
        imageViewSearch = (ImageView) findViewById(R.id.image_view_search);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_post);
    }
    private void initAutoComplete() {
        autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLoadMore = false;
            }
        });
        arrayAdapter = new SearchAdapter(act, R.layout.layout_autocompletetext, listTextSuggestion);
        autoCompleteTextView.setAdapter(arrayAdapter);
        // Suggestions drop down from three typed characters, but the watcher below sends a request
        // on every change, including when the field becomes empty.
        autoCompleteTextView.setThreshold(3);


        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Requests sent while typing show no progress dialog, so the dialog doesn't block
                // input on each keystroke. A new keyword starts from page 0 and replaces the list.
                isAuto = true;
                page = 0;
                isLoadMore = false;
                keyWord = s.toString().trim();
                // Quotes are removed after trimming, then the keyword is capped at 200 characters;
                // for example, "ab'c" with surrounding spaces becomes abc.
                if (keyWord.contains("\"")) {
                    keyWord = keyWord.replaceAll("\"", "");
                }
                if (keyWord.contains("'")) {
                    keyWord = keyWord.replaceAll("'", "");
                }
                if (keyWord.length() > 200) {
                    keyWord = keyWord.substring(0, 200);
                }
                new CallWSAsynTask().execute("1");
                adapter.setLoaded();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                hideKeyBoard();
            }
        });

    }
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
        autoCompleteTextView.clearFocus();
    }

    /**
     * Sends a VIEW_DOCUMENT log for the tapped post. Its non-cancelable dialog blocks the screen
     * from construction until onPostExecute, whatever the result.
     */
    private class CallWSAsynTaskWriteLogClicKItem extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req;
        private int position;
        private ProgressDialog progress;

        public CallWSAsynTaskWriteLogClicKItem(int position) {
            this.position = position;
            req = new RequestGatewayWS(act);
            progress = new ProgressDialog(act);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setMessage(act.getResources().getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int id = 0;
            if (Utils.hasConnection(act)) {
                int type = Integer.parseInt(params[0]);
                String typeOfCmd = "VIEW_DOCUMENT";
                String actionCode = "SupportChannelActivity";
                String methodName = "doInBackground";
                String logContent = "";
                switch (type) {
                    case 1:
                        // Reads the post at position on the background thread, so position must
                        // still index listDataCurrent when this runs.
                        logContent += "Id:" + listDataCurrent.get(position).getId() + ",tittle:" + listDataCurrent.get(position).getDocumentTitle();
                        id = req.sendRequestWSLog(act, "https://apigw.example/apigw?wsdl", typeOfCmd, actionCode, Login.token, methodName, logContent);
                        break;
                    default:
                        id = -1;
                        break;
                }
                // Same result scheme as CallWSAsynTask: 0 without a connection, negative for an
                // unknown type, otherwise the gateway id. Only the dialog dismissal follows.
                id = type * id;
            }
            return id;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progress.dismiss();
        }
    }
    @Override
    public void onItemClick(int posotion) {
        // The log request starts before the fragment swap. The detail fragment receives the same
        // post object, and false selects the slide animations.
        CallWSAsynTaskWriteLogClicKItem writeLog = new CallWSAsynTaskWriteLogClicKItem(posotion);
        writeLog.execute("1");
        hideKeyBoard();
        ReplaceFragment.replaceFragment(act, FragmentPostDetail.newInstance(listDataCurrent.get(posotion)), false);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, which may first pop a detail fragment off the back
        // stack.
        if (isBack){
            new CallWSAsynTask().execute("1");
        }
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req;
        private ProgressDialog progress;
        /**
         * Captured at construction, so a later change to isLoadMore by another trigger cannot
         * alter how this request's response is merged.
         */
        private final boolean loadMore;

        public CallWSAsynTask() {
            req = new RequestGatewayWS(act);
            loadMore = isLoadMore;
            if (!isAuto){
                progress = new ProgressDialog(act);
                progress.setCanceledOnTouchOutside(false);
                // When shown, the dialog can be cancelled with Back, which only dismisses it; the
                // task still runs and merges its result.
                progress.setCancelable(true);
                progress.setMessage(getString(R.string.loading));
                progress.show();
            }
        }
        @Override
        protected Integer doInBackground(String... params) {
            int numberIdService = 0;
            if (Utils.hasConnection(act)) {
                int id = Integer.parseInt(params[0]);
                String url = "https://apigw.example/apigw?wsdl";
                String GET_DATA = "searchDocument";
                String CLASS = "SupportChannelActivity";
                String METHOD = "doInBackground";
                String logContent = "";
                switch (id) {
                    case 1:
                        req.addParam("keyword", keyWord);
                        // A replacing fetch sends page as it stands, which is 0 after every reset;
                        // a load-more sends the next page, e.g. page 2 requests 3.
                        req.addParam("page", loadMore ? page + 1 : page);
                        req.addParam("size", "20");
                        req.addParam("appId", "2");
                        req.addParam("username", "YOUR_USERNAME");
                        req.addParam("password", "YOUR_PASSWORD");

                        logContent = "keyword:"+keyWord+",page:"+page+",size:20,appId: 2,username:YOUR_USERNAME";
                        numberIdService = req.sendRequestWSLog(SupportChannelActivity.this, url, GET_DATA, CLASS, Login.token, METHOD,logContent);
                        break;
                    default:
                        numberIdService = -1;
                        break;
                }
                // Keeps the sign scheme onPostExecute relies on: no connection stays 0, an unknown
                // type turns negative, a positive gateway id stays positive.
                numberIdService = id * numberIdService;
            }
            return numberIdService;
        }
        private void removeLoadingRow() {
            int last = listDataCurrent.size() - 1;
            // Only a load-more task removes the row, and only if the last entry is still null, so
            // a replacing fetch that cleared the list is untouched.
            if (loadMore && last >= 0 && listDataCurrent.get(last) == null) {
                listDataCurrent.remove(last);
                adapter.notifyItemRemoved(last);
            }
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (progress != null && progress.isShowing()){
                progress.dismiss();
            }
            try {
                GetServiceString strServiceString = new GetServiceString();
                // A positive result means the gateway answered; errorCodeGW "0" then marks
                // success.
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String errorDecription = req.getErrorDecription();
                    String messageGW = strServiceString.getMessage(act.getApplicationContext(), messageCode);
                    String decriptionGW = strServiceString.getMessage(act.getApplicationContext(), errorDecription);
                    //neu thanh cong
                    if (errorCodeGW != null && errorCodeGW.equals("0")) {
                        switch (result) {
                            case 1:
                                // Load-more drops the loading row, advances page to the one just
                                // requested and appends; otherwise the list is cleared and
                                // replaced.
                                if (loadMore) {
                                    removeLoadingRow();
                                    page++;
                                }
                                else {
                                    listDataCurrent.clear();
                                }
                                listData = req.parseXMLToListObject("lstData", DataPost.class);
                                listDataCurrent.addAll(listData);
                                // Suggestions are rebuilt from every post now shown, skipping any
                                // with a null title or content.
                                listTextSuggestion.clear();
                                for (DataPost dataPost : listDataCurrent){
                                    if (dataPost.getDocumentTitle() != null && dataPost.getContent() != null){
                                        listTextSuggestion.add(new ItemSearch(dataPost.getDocumentTitle(),dataPost.getContent()));
                                    }
                                }
                                arrayAdapter.notifyDataSetChanged();
                                adapter.notifyDataSetChanged();
                                adapter.setLoaded();
                                break;
                        }
                    } else {//that bai
                        // page is left unchanged on failure, so the next load-more asks for the
                        // same page again.
                        removeLoadingRow();
                        adapter.setLoaded();
                        if (messageGW != null && !messageGW.isEmpty()) {
                            if ("3".equals(errorCode)) {
                                AlertDialog.warningDialog(act, messageGW);
                            } else {
                                AlertDialog.warningDialog(act, messageGW);
                            }
                        } else {
                            // With no gateway message, only these three message codes show a
                            // dialog; any other code shows nothing.
                            if (messageCode.equals("error.not.exists.code")) {
                                AlertDialog.infoDialog(act, getString(R.string.error_not_exists_code));
                            }
                            if (messageCode.equals("error.invalid.code")) {
                                AlertDialog.infoDialog(act,getString(R.string.error_invalid_code));
                            }
                            if (messageCode.equals("error.expire.code")) {
                                AlertDialog.infoDialog(act,getString(R.string.error_expire_code));
                            }
                        }
                    }
                } else if (result == 0) {
                    // Result 0 comes from a missing connection, or from the gateway call itself
                    // returning 0.
                    removeLoadingRow();
                    adapter.setLoaded();
                    AlertDialog.infoDialog(act, getString(R.string.error_connect_internet));
                } else {
                    // A negative result comes from an unknown request type or a negative gateway
                    // id.
                    removeLoadingRow();
                    adapter.setLoaded();
                    AlertDialog.infoDialog(act, getString(R.string.error_call_webservice));
                }
            }
            catch (Exception ex){
                // Exceptions from merging or showing dialogs are logged and recorded through
                // SaveBugLog instead of propagating on the UI thread.
                Log.e("Error: ", ex.toString());
                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugByException(act,"SupportChannelActivity","onPostExecute",ex.toString());
            }

        }
    }
    private void setUpToolbar() {
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);
        TextView tvTitle = (TextView) findViewById(R.id.textView_back);
        tvTitle.setText(R.string.channel_support);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button goes through onBackPressed, so it also triggers the
                // isBack refetch.
                onBackPressed();
            }
        });
    }
}
