package com.alnerix.mdealer.utils.googleVision;

import com.alnerix.mdealer.BO.CardInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the card recognizers: each reads the fields of one card type from OCR text, whose rows
 * are separated by newlines.
 */
public abstract class TextRecognizer {
    private static final Pattern DATE = Pattern.compile("[0-9]{2}/[0-9]{2}/[0-9]{4}");

    public abstract CardInfo scan(String text);

    public abstract boolean isName(String text);

    /**
     * The rows of the text, or null when it is empty.
     */
    protected String[] getSplitByRow(String text) {
        return text.isEmpty() ? null : text.split("\n");
    }

    protected String removeChars(String text, String regex) {
        return text.replaceAll(regex, "").trim();
    }

    /**
     * True when the text contains any of the constants.
     */
    protected boolean checkDefinedConstant(String text, String[] constants) {
        for (String constant : constants) {
            if (text.contains(constant)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isContainDigit(String text) {
        return text.matches(".*[0-9].*");
    }

    protected boolean isUpperCase(String text) {
        return text.equals(text.toUpperCase());
    }

    /**
     * The first dd/MM/yyyy date in the text, or "" when there is none.
     */
    protected String getDate(String text) {
        Matcher matcher = DATE.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }
}
