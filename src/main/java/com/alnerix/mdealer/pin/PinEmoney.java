/*
 * Runs a six-digit PIN keypad inside a bottom sheet dialog and hands the finished PIN to the
 * listener given to the constructor. Each digit press goes through onClick, which calls checkPin
 * to append the pressed button's tag to pinCode and then fills the next indicator image. Delete
 * clears the last filled indicator and trims pinCode by one character. pinCode and click_count
 * move together, and click_count picks which indicator image changes next.
 */
package com.alnerix.mdealer.pin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.cashin.InputPinSuccessListener;

public class PinEmoney extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Digit buttons and delete share this dialog as their click listener; btn_cancel gets no
     * listener here and its label is blanked.
     */
    private Button pin_1, pin_2, pin_3, pin_4, pin_5, pin_6, pin_7, pin_8, pin_9, pin_0, btn_delete, btn_cancel;
    private ImageView pin_image_1, pin_image_2, pin_image_3, pin_image_4, pin_image_5, pin_image_6;
    /**
     * Number of digits entered so far, from 0 to 6; it always equals pinCode's length after each
     * delete or digit press.
     */
    private int click_count = 0;
    private String pinCode = "";
    private InputPinSuccessListener listener;
    private static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 200;
    private TextView textView_message;

    /**
     * Static, so it holds the context passed to the most recently built dialog and is shared by
     * every instance.
     */
    public static Context act;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view and looks up every button and indicator, so the layout must define each id
     * used below.
     */
    public PinEmoney(final Context act, InputPinSuccessListener listener) {
        super(act);
        View view = View.inflate(getContext(), R.layout.pin_emoney, null);
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.listener = listener;
        this.act = act;

        pin_1 = view.findViewById(R.id.pin_1);
        pin_1.setOnClickListener(this);
        pin_2 = view.findViewById(R.id.pin_2);
        pin_2.setOnClickListener(this);
        pin_3 = view.findViewById(R.id.pin_3);
        pin_3.setOnClickListener(this);
        pin_4 = view.findViewById(R.id.pin_4);
        pin_4.setOnClickListener(this);
        pin_5 = view.findViewById(R.id.pin_5);
        pin_5.setOnClickListener(this);
        pin_6 = view.findViewById(R.id.pin_6);
        pin_6.setOnClickListener(this);
        pin_7 = view.findViewById(R.id.pin_7);
        pin_7.setOnClickListener(this);
        pin_8 = view.findViewById(R.id.pin_8);
        pin_8.setOnClickListener(this);
        pin_9 = view.findViewById(R.id.pin_9);
        pin_9.setOnClickListener(this);
        pin_0 = view.findViewById(R.id.pin_0);
        pin_0.setOnClickListener(this);
        btn_delete = view.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setText("");

        pin_image_1 = view.findViewById(R.id.pin_image_1);
        pin_image_2 = view.findViewById(R.id.pin_image_2);
        pin_image_3 = view.findViewById(R.id.pin_image_3);
        pin_image_4 = view.findViewById(R.id.pin_image_4);
        pin_image_5 = view.findViewById(R.id.pin_image_5);
        pin_image_6 = view.findViewById(R.id.pin_image_6);
        textView_message = view.findViewById(R.id.textView_message);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Removes the last digit: the indicator at position pinCode.length() goes back to the
            // default icon and click_count drops to match. For example, with "1234" the fourth
            // image resets, click_count becomes 3 and pinCode becomes "123".
            case R.id.btn_delete: {
                if (pinCode.length() > 0) {
                    switch (pinCode.length()) {
                        case 1:
                            pin_image_1.setImageResource(R.drawable.pin_defualt_icon);
                            click_count = 0;
                            break;
                        case 2:
                            pin_image_2.setImageResource(R.drawable.pin_defualt_icon);
                            click_count = 1;
                            break;
                        case 3:
                            pin_image_3.setImageResource(R.drawable.pin_defualt_icon);
                            click_count = 2;
                            break;
                        case 4:
                            pin_image_4.setImageResource(R.drawable.pin_defualt_icon);
                            click_count = 3;
                            break;
                        case 5:
                            pin_image_5.setImageResource(R.drawable.pin_defualt_icon);
                            click_count = 4;
                            break;
                        case 6:
                            pin_image_6.setImageResource(R.drawable.pin_defualt_icon);
                            click_count = 5;
                            break;
                    }
                    // A count of zero means the single digit was removed, so the PIN is reset
                    // outright.
                    if (click_count == 0) {
                        pinCode = "";
                    } else {
                        pinCode = pinCode.substring(0, pinCode.length() - 1);
                    }
                }
            }
            break;

            // Every non-delete click is treated as a digit press.
            default:
                // Once six digits are in, further digit presses are ignored until delete frees a
                // slot.
                if (click_count == 6) {
                    break;
                }
                // Starting a new PIN clears all six indicators.
                if (click_count == 0) {
                    setImageToDefault();
                }
                if (click_count >= 0) {
                    click_count++;
                    // click_count is raised before the switch, so the first digit lights image 1
                    // and the sixth lights image 6.
                    checkPin(v.getId());
                }
                switch (click_count) {
                    case 1:
                        pin_image_1.setImageResource(R.drawable.pin_inserted_icon);
                        break;
                    case 2:
                        pin_image_2.setImageResource(R.drawable.pin_inserted_icon);
                        break;
                    case 3:
                        pin_image_3.setImageResource(R.drawable.pin_inserted_icon);
                        break;
                    case 4:
                        pin_image_4.setImageResource(R.drawable.pin_inserted_icon);
                        break;
                    case 5:
                        pin_image_5.setImageResource(R.drawable.pin_inserted_icon);
                        break;
                    case 6:
                        pin_image_6.setImageResource(R.drawable.pin_inserted_icon);
                        // The sixth digit completes the PIN and reports it; the count stays at 6,
                        // so later digits are ignored until delete is pressed.
                        listener.OnInputSuccess(pinCode);
                        break;
                }
                break;
        }
    }

    /**
     * Appends the tag of the button matching resourceId to pinCode, so each digit comes from the
     * layout tag and not from the button text. An id that matches no digit button appends nothing.
     * Always returns true.
     */
    public boolean checkPin(int resourceId) {
        switch (resourceId) {
            case R.id.pin_0:
                pinCode += pin_0.getTag();
                break;
            case R.id.pin_1:
                pin_0.getTag();
                pinCode += pin_1.getTag();
                break;
            case R.id.pin_2:
                pinCode += pin_2.getTag();
                break;
            case R.id.pin_3:
                pinCode += pin_3.getTag();
                break;
            case R.id.pin_4:
                pinCode += pin_4.getTag();
                break;
            case R.id.pin_5:
                pinCode += pin_5.getTag();
                break;
            case R.id.pin_6:
                pinCode += pin_6.getTag();
                break;
            case R.id.pin_7:
                pinCode += pin_7.getTag();
                break;
            case R.id.pin_8:
                pinCode += pin_8.getTag();
                break;
            case R.id.pin_9:
                pinCode += pin_9.getTag();
                break;
        }
        return true;
    }

    /**
     * Resets all six indicators to the empty icon; onClick calls it only when a new PIN starts.
     */
    public void setImageToDefault() {
        pin_image_1.setImageResource(R.drawable.pin_defualt_icon);
        pin_image_2.setImageResource(R.drawable.pin_defualt_icon);
        pin_image_3.setImageResource(R.drawable.pin_defualt_icon);
        pin_image_4.setImageResource(R.drawable.pin_defualt_icon);
        pin_image_5.setImageResource(R.drawable.pin_defualt_icon);
        pin_image_6.setImageResource(R.drawable.pin_defualt_icon);
    }

}
