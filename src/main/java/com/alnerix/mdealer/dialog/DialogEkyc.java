/*
 * Shows a full-width, non-cancelable eKYC dialog whose title, icon, message and buttons depend on
 * the DIALOG_TYPE passed to the constructor. The constructors only store the type, message,
 * context and optional callback. onCreate inflates the layout, sizes the window and finds the
 * views, then runs initView before listeners, because both read the view fields it fills. A button
 * tap goes to the IClickAction callback and then dismisses the dialog, but only when a callback
 * was supplied, so a dialog built with the three-argument constructor cannot be closed by its
 * buttons.
 */
package com.alnerix.mdealer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerix.mdealer.R;

public class DialogEkyc extends Dialog {

    /**
     * Chooses the branch in initView and, for ERROR, changes what the cancel button reports; a
     * constructor sets it and nothing here changes it.
     */
    private DIALOG_TYPE type;
    private TextView tvTitle, tv_content;
    private Button btn_cancel, btn_yes, btn_close;
    private IClickAction iClickAction;
    private LinearLayout llBtnSubmit, llBtnClose;
    private ImageView imageSuccessOrFailed;
    /**
     * Shown as the body text for every type.
     */
    private String message = "";
    private Context context;

    public DialogEkyc(Context context, DIALOG_TYPE type, String message) {
        super(context);

        this.type = type;
        this.context = context;
        this.message = message;
    }

    public DialogEkyc(Context context, DIALOG_TYPE type, String message, IClickAction iClickAction) {
        super(context);

        this.type = type;
        this.iClickAction = iClickAction;
        this.message = message;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_ekyc);
        // Back presses and outside touches do not close the dialog, so it closes only through a
        // button with a callback or a caller's dismiss.
        setCancelable(false);

        Window window = this.getWindow();
        // Without a window the method returns before the views are found, so initView and
        // listeners never run and the raw layout is shown with no text or click handling.
        if (window == null) return;

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Removes the default dialog background so only what the layout draws is visible, and the
        // full-width layout fills the screen horizontally.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(wlp);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_yes = findViewById(R.id.btn_yes);
        btn_close = findViewById(R.id.btn_close);
        tvTitle = findViewById(R.id.tvTitle);
        tv_content = findViewById(R.id.tv_content);
        imageSuccessOrFailed = findViewById(R.id.imageSuccessOrFailed);
        llBtnSubmit = findViewById(R.id.llBtnSubmit);
        llBtnClose = findViewById(R.id.llBtnClose);

        initView(window);
        listeners();

    }

    private void initView(Window window) {
        // Each case sets the icon, title and message and shows at most one button row: llBtnSubmit
        // (cancel and yes) only for SHOW, llBtnClose (one close button) for SUCCESS, ERROR,
        // OTHER_ERROR and CC_APPROVE, and neither row for PROCESSING.
        switch (type) {
            case SHOW:
                imageSuccessOrFailed.setVisibility(View.GONE);

                tvTitle.setText(context.getResources().getString(R.string.confirmation));
                tv_content.setText(message);
                llBtnClose.setVisibility(View.GONE);
                llBtnSubmit.setVisibility(View.VISIBLE);
                btn_cancel.setText(context.getResources().getString(R.string.cancel));
                btn_yes.setText(context.getResources().getString(R.string.yes));
                break;

            case SUCCESS:
                imageSuccessOrFailed.setVisibility(View.VISIBLE);
                imageSuccessOrFailed.setImageResource(R.drawable.ic_checked);

                tvTitle.setText(context.getResources().getString(R.string.success));
                tv_content.setText(message);
                llBtnClose.setVisibility(View.VISIBLE);
                llBtnSubmit.setVisibility(View.GONE);
                btn_close.setText(context.getResources().getString(R.string.close));
                break;

            case ERROR:
                imageSuccessOrFailed.setVisibility(View.VISIBLE);
                imageSuccessOrFailed.setImageResource(R.drawable.ic_warning);

                tvTitle.setText(context.getResources().getString(R.string.failure_new));
                tv_content.setText(message);
                llBtnSubmit.setVisibility(View.GONE);
                llBtnClose.setVisibility(View.VISIBLE);
                // ERROR and OTHER_ERROR get the same view setup; the two differ only in how the
                // cancel listener treats ERROR.
                btn_close.setText(context.getResources().getString(R.string.try_again));
                break;

            case OTHER_ERROR:
                imageSuccessOrFailed.setVisibility(View.VISIBLE);
                imageSuccessOrFailed.setImageResource(R.drawable.ic_warning);
                tvTitle.setText(context.getResources().getString(R.string.failure_new));
                tv_content.setText(message);

                llBtnClose.setVisibility(View.VISIBLE);
                llBtnSubmit.setVisibility(View.GONE);
                btn_close.setText(context.getResources().getString(R.string.try_again));
                break;


            case CC_APPROVE:
                imageSuccessOrFailed.setVisibility(View.GONE);

                tvTitle.setText(context.getResources().getString(R.string.confirmation));
                tv_content.setText(message);
                llBtnClose.setVisibility(View.VISIBLE);
                llBtnSubmit.setVisibility(View.GONE);
                // CC_APPROVE reads as a confirmation but uses the single close button labelled
                // yes, so a tap reports onClose rather than onYes.
                btn_close.setText(context.getResources().getString(R.string.yes));
                break;

            case PROCESSING:
                imageSuccessOrFailed.setVisibility(View.GONE);
                tvTitle.setText(context.getResources().getString(R.string.processing));
                tv_content.setText(message);

                // With both rows hidden and cancel disabled, PROCESSING stays on screen until the
                // caller dismisses it.
                llBtnClose.setVisibility(View.GONE);
                llBtnSubmit.setVisibility(View.GONE);
                break;

        }
    }

    private void listeners() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For ERROR, cancel reports onYes before dismissing; for every other type it
                // dismisses without calling back, and with no callback it does nothing.
                if (iClickAction != null) {
                    if (type == DIALOG_TYPE.ERROR) iClickAction.onYes();
                    dismiss();
                }
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iClickAction != null) {
                    // The callback runs before dismiss, so it is invoked while the dialog is still
                    // showing.
                    iClickAction.onYes();
                    dismiss();
                }
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iClickAction != null) {
                    // onClose is what SUCCESS, ERROR, OTHER_ERROR and CC_APPROVE report, since
                    // they show only this button.
                    iClickAction.onClose();
                    dismiss();
                }
            }
        });
    }

    public enum DIALOG_TYPE {

        SHOW, SUCCESS, ERROR, OTHER_ERROR, CC_APPROVE, PROCESSING
    }

    public interface IClickAction {
        void onYes();

        void onClose();
    }

    public interface IClickActionHasCancel {
        void onCancel();
    }

}
