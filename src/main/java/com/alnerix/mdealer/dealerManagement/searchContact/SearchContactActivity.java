/*
 * Lets the user pick one contact and returns it to the caller. In transfer mode, signalled by a
 * boolean extra, the list comes from a serialized extra; otherwise it is loaded from the device
 * address book once READ_CONTACTS is granted. Typing in the search box is debounced by a Timer
 * whose task posts to a main-thread Handler, and that handler runs the adapter's filter. A row tap
 * only remembers the contact; Done sends it back with RESULT_OK inside a bundle under BUNDLE and
 * CONTACT.
 */
package com.alnerix.mdealer.dealerManagement.searchContact;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.BO.Contact;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.utils.FetchContacts;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchContactActivity extends AppCompatActivity implements View.OnClickListener,
        RecyclerContactAdapter.ItemContactCallBack {
    private ImageView btnBack;
    private TextView btnDone;
    private RecyclerView mRecyclerView;
    private List<Contact> mContacts;
    private RecyclerContactAdapter mContactAdapter;
    private Contact contact;
    private EditText editSearchContact;
    private ProgressDialog progressDialog;

    public static final String EX_TITLE = "EX_TITLE";
    public static final String EX_LIST_SUB_LEADER = "LIST_SUB_LEADER";
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private static final int SEARCH_QUERY_CHANGE = 1;
    public final static int REQUEST_CODE = 100;
    public final static String BUNDLE = "BUNDLE";
    public final static String CONTACT = "CONTACT";
    /**
     * Holds the same key string as EX_TITLE, so either constant reads and writes the same transfer
     * flag.
     */
    public static final String EX_IS_TRANSFER = "EX_TITLE";
    private TextView label_title;

    /**
     * Bound to the main looper because the Timer task runs on its own thread, while the adapter
     * and views must be touched on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == SEARCH_QUERY_CHANGE) {
                if (mContactAdapter != null && editSearchContact != null) {
                    // The text is read when the message arrives, not when the key was typed, so
                    // the filter always uses the latest query.
                    mContactAdapter.getFilter().filter(editSearchContact.getText());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        bindUi();
        setUpListener();
        initData();
        // initData runs first so the adapter exists before any contact fetch completes and calls
        // addAll.
        if (!isTransferRequest()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult; a denial leaves the list
                    // empty.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSIONS_REQUEST_READ_CONTACTS);
                } else {
                    storeContactsToArrayList();
                }
            } else {
                // Below API 23 the permission is granted at install time, so contacts load
                // directly.
                storeContactsToArrayList();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS:
                // Only a grant loads contacts; an empty results array, as when the request is
                // interrupted, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storeContactsToArrayList();
                }
                break;
        }
    }

    private void storeContactsToArrayList() {
        progressDialog.show();
        FetchContacts.OnContactFetchListener contactFetchListener = new FetchContacts.OnContactFetchListener() {
            @Override
            public void onContactFetch(List<Contact> contacts) {
                progressDialog.dismiss();
                // Replaces both of the adapter's lists and clears any filter applied while
                // loading, although the search text stays in the box.
                mContactAdapter.addAll(contacts);
            }
        };
        new FetchContacts(this, contactFetchListener).execute();
    }

    private void bindUi() {
        label_title = findViewById(R.id.label_title);
        btnBack = findViewById(R.id.btn_back);
        btnDone = findViewById(R.id.btn_done);
        mRecyclerView = findViewById(R.id.recycler_contact);
        editSearchContact = findViewById(R.id.edit_search);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));

    }

    private void setUpListener() {
        btnBack.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        editSearchContact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        editSearchContact.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Filter only once typing has paused for 300 ms
                timer.cancel();
                // A cancelled Timer cannot schedule again, so each keystroke cancels the old one
                // and creates a new one; typing "ab" within 300 ms therefore filters once, with
                // "ab".
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(SEARCH_QUERY_CHANGE);
                            }
                        },
                        300
                );
            }
        });
    }

    private boolean isTransferRequest() {
        // Read from the EX_TITLE key and false when the extra is absent, so a plain launch loads
        // the device contacts.
        return getIntent().getBooleanExtra(EX_TITLE, false);
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        if (isTransferRequest()) {
            label_title.setText(getResources().getString(R.string.title_contacts));
            try {
                // A missing extra or a value that is not a List falls back to an empty list
                // instead of failing.
                mContacts = (List<Contact>) getIntent().getSerializableExtra(EX_LIST_SUB_LEADER);
                if (mContacts == null) {
                    mContacts = new ArrayList<>();
                }
            } catch (Exception e) {
                mContacts = new ArrayList<>();
            }
        } else {
            mContacts = new ArrayList<>();
        }
        // The adapter copies mContacts, so later loads go through addAll rather than through this
        // list.
        mContactAdapter = new RecyclerContactAdapter(mContacts, this);
        mRecyclerView.setAdapter(mContactAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_done:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // contact is still null if no row was tapped, and the caller then receives a null
                // CONTACT.
                bundle.putSerializable(CONTACT, contact);
                intent.putExtra(BUNDLE, bundle);
                // setResult has to come before onBackPressed, which finishes the activity and
                // delivers the result.
                setResult(RESULT_OK, intent);
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemContactClick(Contact contact) {
        // Only the last tapped contact is kept, and it is not cleared when a filter hides its row.
        this.contact = contact;
    }
}
