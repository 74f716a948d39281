/*
 * Extracts an id number and a name from the OCR text of an ID card into an IdCard. scan walks the
 * newline-split lines in order and tries each field on every line until that field is set, so the
 * first qualifying line wins. Empty input or any exception yields null.
 */
package com.alnerix.mdealer.IDScanner.model;

import android.util.Log;

import com.alnerix.mdealer.IDScanner.objects.IdCard;

public class IdCardScanner {

    private static final String TAG = IdCardScanner.class.getSimpleName();

    public static IdCard scan(String s) {
        try {
            IdCard card = new IdCard();
            String strArr[] = IdCardScanner.getSplitStr(s);
            if (strArr != null) {
                for (int i = 0; i < strArr.length; i++) {
                    String temp = strArr[i];
                    if (card.getId() == null) {
                        String ntemp = temp.replaceAll(" ", "");
                        String tempArr[] = new String[0];
                        if (temp.contains(":"))
                            tempArr = temp.split(":");
                        else if (temp.contains(";"))
                            tempArr = temp.split(";");

                        // The value after the separator is used only when the split gives exactly
                        // two parts; otherwise the space-free line is used.
                        if (tempArr.length == 2) {
                            ntemp = tempArr[1];
                        }


                        // Keeps digits only. For example, "ID: 0123 456 789" splits to " 0123 456
                        // 789" and becomes "0123456789".
                        ntemp = getNumberFromString(ntemp);
                        if (!temp.equals("")) {
                            // The length test is on the raw line, labels and separators included,
                            // not on the extracted digits.
                            if (temp.length() >= 9) {
                                if (isAllDigit(ntemp)) {
                                    card.setId(ntemp);
                                }
                            }
                        }
                    }
                    if (card.getName() == null) {
                        // The name test runs on the raw line. Once a line is accepted, it is
                        // cleaned, so "Sok Dara" is stored as "SOK DARA".
                        if (isName(temp)) {
                            temp = getPrepareString(temp);
                            card.setName(temp);
                        }
                    }
                }
                return card;
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

    }

    private static String[] getSplitStr(String s) {
        try {
            if (!s.isEmpty()) {
                String[] strArr = s.split("\n");
                if (strArr.length > 0)
                    return strArr;
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    private static String getNumberFromString(String s) {
        return s.replaceAll("[^0-9]", "").trim();
    }

    /**
     * '0' is read as the letter o before non-letters are removed, and the result is then
     * uppercased.
     */
    private static String getPrepareString(String s) {
        return s.replaceAll("0", "o").replaceAll("[^a-zA-Z ]", "").toUpperCase().trim();
    }

    private static boolean isAllDigit(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs a space, more than two characters, an uppercase first character and a letter as the
     * second.
     */
    private static boolean isName(String s) {
        if (s.contains(" ")) {
            if (s.length() > 2) {
                char firstChar = s.charAt(0);
                char secondChar = s.charAt(1);
                if (Character.isUpperCase(firstChar) && Character.isLetter(secondChar)) {
                    return true;
                } else
                    return false;
            } else
                return false;
        } else
            return false;
    }
}
