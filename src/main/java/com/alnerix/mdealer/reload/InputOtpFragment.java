/*
 * Bottom-sheet dialog for entering a six-character OTP. The text typed into editOtp drives an
 * OtpRecyclerAdapter that draws one circle per position. When the text reaches six characters, the
 * code is passed to the OtpCallBack registered through setOtpCallBack. Once shown, the sheet is
 * held in its expanded state, so it cannot be dragged away.
 */
package com.alnerix.mdealer.reload;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alnerix.mdealer.R;

public class InputOtpFragment extends BottomSheetDialogFragment {

    private EditText editOtp;
    private RecyclerView mRecyclerView;
    private OtpRecyclerAdapter mAdapter;
    private OtpCallBack mOtpCallBack;

    /**
     * Must be called before the user types six characters, because afterTextChanged calls the
     * callback without a null check.
     */
    public void setOtpCallBack(OtpCallBack mOtpCallBack) {
        this.mOtpCallBack = mOtpCallBack;
    }


    public static InputOtpFragment newInstance() {
        return new InputOtpFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_otp, container, false);
        bindUi(view);
        return view;
    }

    private void bindUi(View view) {
        editOtp = view.findViewById(R.id.edit_otp);
        mRecyclerView = view.findViewById(R.id.recycler_otp);
        // Starts with the current text length, which is 0 for a freshly inflated view, so all six
        // circles begin empty.
        mAdapter = new OtpRecyclerAdapter(editOtp.getText().length());
        mRecyclerView.setAdapter(mAdapter);
        editOtp.requestFocus();
        // Opens the keyboard together with the sheet so the user can type straight into the
        // focused field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including deletions, refreshes the circles; for example, typing a
                // fifth character fills circles one to five.
                mAdapter.setOtpLength(s.length());
                // Fires whenever the length becomes exactly six, so deleting and retyping the last
                // character calls the callback again, while a seventh character does not call it.
                if (s.length() == 6) {
                    mOtpCallBack.onInputDone(s.toString());
                }
            }
        });
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The dialog of a BottomSheetDialogFragment is a BottomSheetDialog, and
                // design_bottom_sheet is the material library's container for the sheet content,
                // from which the behavior is obtained.
                BottomSheetDialog bottomSheatDialog = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheatView = bottomSheatDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheatView);
                bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // keep the sheet expanded instead of letting it be dragged down
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }


                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    }

                });
            }
        });
    }

    /**
     * Receives the finished six-character code.
     */
    public interface OtpCallBack {
        void onInputDone(String otp);
    }

}
