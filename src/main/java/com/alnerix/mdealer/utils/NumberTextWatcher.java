/*
 * Reformats an EditText as the user types, rewriting the whole text and putting the cursor at its
 * end; subclasses change the output by overriding format.
 */
package com.alnerix.mdealer.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Keeps the field as a number with "," grouping and at most the given count of decimals, e.g.
 * "1234.567" with 2 decimals becomes "1,234.56".
 */
public class NumberTextWatcher implements TextWatcher {
    protected final EditText editText;
    private final int decimals;

    public NumberTextWatcher(EditText editText, int decimals) {
        this.editText = editText;
        this.decimals = decimals;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = format(s.toString());
        if (!text.equals(s.toString())) {
            // The listener is removed around setText, which would otherwise call afterTextChanged
            // again from inside itself.
            editText.removeTextChangedListener(this);
            editText.setText(text);
            editText.setSelection(editText.getText().length());
            editText.addTextChangedListener(this);
        }
    }

    protected String format(String text) {
        String value = text.replaceAll("[^0-9.]", "");
        // Only the first dot counts; later dots are dropped from the fraction, so "1.2.3" becomes
        // "1.23".
        int dot = value.indexOf('.');
        String integer = dot < 0 ? value : value.substring(0, dot);
        String fraction = dot < 0 || decimals == 0 ? "" : "." + value.substring(dot + 1).replace(".", "");
        // The fraction keeps its dot plus at most decimals digits; a bare trailing dot stays so
        // typing can go on.
        if (fraction.length() > decimals + 1) {
            fraction = fraction.substring(0, decimals + 1);
        }
        if (!integer.isEmpty()) {
            // BigInteger takes any count of digits; leading zeros vanish, so "007" shows as "7".
            integer = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigInteger(integer));
        }
        return integer + fraction;
    }
}
