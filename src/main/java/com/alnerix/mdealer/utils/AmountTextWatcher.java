/*
 * Adds a dollar sign to NumberTextWatcher's formatting and tells an optional callback the field
 * text after each change.
 */
package com.alnerix.mdealer.utils;

import android.text.Editable;
import android.widget.EditText;

/**
 * Shows a dollar amount as "$1,234.5": "$" in front, "," grouping, up to 2 decimals, or none
 * when isInteger is set.
 */
public class AmountTextWatcher extends NumberTextWatcher {
    private final TextChange textChange;

    public AmountTextWatcher(EditText editText) {
        this(editText, false, null);
    }

    public AmountTextWatcher(EditText editText, boolean isInteger, TextChange textChange) {
        super(editText, isInteger ? 0 : 2);
        this.textChange = textChange;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // Reads the field after super may have rewritten it, so the callback gets the formatted
        // text, e.g. "$12,345".
        if (textChange != null) textChange.onTextChange(editText.getText().toString());
    }

    @Override
    protected String format(String text) {
        // super drops the old "$" with every other non-digit: "$1,2345" gives "$12,345"; empty
        // stays empty.
        String value = super.format(text);
        return value.isEmpty() ? "" : "$" + value;
    }

    public interface TextChange {
        void onTextChange(String prefix);
    }
}
