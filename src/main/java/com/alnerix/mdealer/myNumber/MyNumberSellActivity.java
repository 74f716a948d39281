/*
 * Shows one number for sale, decoded from the JSON in the NUMBER_DETAIL extra, in a read-only
 * field. When KEY_SUBMIT is false, the submit button checks that a buyer number was entered and
 * opens NumberTransactionDetailActivity with the number, buyer number and content. When KEY_SUBMIT
 * is true, the button is hidden and a PIN entry appears with the keyboard; dots track the
 * characters typed, and a sixth one opens a detail dialog. Dismissing the keyboard from the PIN
 * field ends the activity through dismissKeyboard.
 */
package com.alnerix.mdealer.myNumber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alnerix.mdealer.BO.BuyNumber;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.views.PinEditText;

public class MyNumberSellActivity extends Activity implements PinEditText.handleDismissingKeyboard {
    private EditText edtNumber;
    private EditText edtDealerNumber;
    private EditText edtContent;
    private ImageView btnBack;
    private Button btnSubmit;

    private PinEditText edtPin;
    private LinearLayout pinView;
    private FrameLayout pinContainer;

    private BuyNumber buyNumber;

    /**
     * Intent extra keys: NUMBER_DETAIL and KEY_SUBMIT are read here, and the other three are
     * written for the transaction detail screen.
     */
    public static final String NUMBER_DETAIL = "NUMBER_DETAIL";
    public static final String DEALER_NUMBER = "DEALER_NUMBER";
    public static final String CONTENT = "CONTENT";
    public static final String NUMBER = "NUMBER";
    public static final String KEY_SUBMIT = "KEY_SUBMIT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sell);
        super.onCreate(savedInstanceState);
        String vlue = getIntent().getStringExtra(NUMBER_DETAIL);
        // Gson builds the BuyNumber from the JSON string, and initView calls getIsdn on it, so the
        // extra must hold a decodable object.
        buyNumber = new Gson().fromJson(vlue, BuyNumber.class);
        initView();
    }

    private void initView() {
        edtNumber = findViewById(R.id.edt_number);
        edtDealerNumber = findViewById(R.id.edt_dealer_number);
        edtContent = findViewById(R.id.edt_content);
        btnBack = findViewById(R.id.btn_back);
        btnSubmit = findViewById(R.id.btn_submit);
        edtPin = findViewById(R.id.edt_pin);
        pinView = findViewById(R.id.ln_pinview);
        pinContainer = findViewById(R.id.ln_pin);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        boolean key = getIntent().getBooleanExtra(KEY_SUBMIT, false);
        if (key) {
            btnSubmit.setVisibility(View.GONE);
            // Waits 500 ms before showing the PIN entry and asking for the keyboard. The dismiss
            // handler is registered in the same step, so hiding the keyboard finishes the activity
            // only in this mode.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    edtPin.setHandleDismissingKeyboard(MyNumberSellActivity.this);
                    pinContainer.setVisibility(View.VISIBLE);
                    edtPin.requestFocus();
                    openKeyboard();
                }
            }, 500);
        } else {
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only emptiness after trimming is checked; the content field may be empty.
                    if (edtDealerNumber.getText().toString().trim().isEmpty()) {
                        Toast.makeText(MyNumberSellActivity.this, getResources().getString(R.string.buyer_number_invalid), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(MyNumberSellActivity.this, NumberTransactionDetailActivity.class);
                        intent.putExtra(NUMBER, buyNumber.getIsdn());
                        intent.putExtra(DEALER_NUMBER, edtDealerNumber.getText().toString().trim());
                        intent.putExtra(CONTENT, edtContent.getText().toString().trim());
                        startActivity(intent);
                    }
                }
            });
        }
        edtPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed length drives both the dot display and the trigger, so spaces are
                // not counted.
                updatePinView(editable.toString().trim().length());
                // Exactly 6 opens the dialog; any later edit that brings the length back to 6
                // opens it again.
                if (editable.toString().trim().length() == 6) {
                    showDialog();
                }
            }
        });

        edtNumber.setText(buyNumber.getIsdn());
        // Clearing the key listener and disabling the field keep the number from being edited.
        edtNumber.setKeyListener(null);
        edtNumber.setEnabled(false);
    }

    /**
     * Every child of pinView is cast to ImageView. The first number children turn active and the
     * rest inactive; with six dots, number 3 lights indexes 0 to 2.
     */
    private void updatePinView(int number) {
        for (int i = 0; i < pinView.getChildCount(); i++) {
            ImageView imgv = (ImageView) pinView.getChildAt(i);
            if (i < number) {
                imgv.setImageResource(R.drawable.ic_active);
            } else {
                imgv.setImageResource(R.drawable.ic_pin_inactive);
            }
        }
    }

    public void showDialog() {
        // The PIN entry is hidden before the dialog appears.
        pinContainer.setVisibility(View.GONE);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_detail_number);
        dialog.show();
        Window window = dialog.getWindow();
        // Full width and content height; the transparent inset background leaves a 50 pixel margin
        // on each side.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable inset = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable insetDrawable = new InsetDrawable(inset, 50);
        window.setBackgroundDrawable(insetDrawable);
    }

    private void openKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request that the system may ignore.
        inputMgr.showSoftInput(edtPin, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void dismissKeyboard() {
        finish();
    }
}
