/*
 * An EditText that reports the Back key to a listener before the input method handles it, passing
 * itself and its current text. This lets a screen react when the user dismisses the keyboard.
 */
package com.alnerix.mdealer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText {


    // ===========================================================
    // Fields
    // ===========================================================

    private EditTextImeBackListener mOnImeBack;

    // ===========================================================
    // Constructors
    // ===========================================================

    public EditTextBackEvent(final Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is reported, so one Back press calls the listener once rather than
        // on both down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_UP)) {
            EditTextImeBackListener listener = mOnImeBack;
            if (listener != null) {
                mOnImeBack.onImeBack(EditTextBackEvent.this, getText().toString());
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only one listener is held; each call replaces the previous one, and null stops the
     * callbacks.
     */
    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    public interface EditTextImeBackListener {
        public abstract void onImeBack(EditTextBackEvent ctrl, String text);
    }
}
