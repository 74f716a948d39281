/*
 * EditText that calls its handleDismissingKeyboard listener when Back is released while the input
 * method is up, before the keyboard handles the key.
 */
package com.alnerix.mdealer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that tells its listener when the Back key closes the soft keyboard.
 */
public class PinEditText extends EditText {
    private handleDismissingKeyboard mHandleDismissingKeyboard;

    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleDismissingKeyboard(handleDismissingKeyboard handleDismissingKeyboard) {
        mHandleDismissingKeyboard = handleDismissingKeyboard;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP triggers, so one Back press calls the listener once rather than also on
        // ACTION_DOWN.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mHandleDismissingKeyboard != null) {
            mHandleDismissingKeyboard.dismissKeyboard();
        }
        // The key still goes on to the default handling, so the keyboard closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }

    public interface handleDismissingKeyboard {
        void dismissKeyboard();
    }
}
