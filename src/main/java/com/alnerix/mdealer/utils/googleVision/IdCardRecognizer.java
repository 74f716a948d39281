/*
 * Extracts a digits-only id and a full name from OCR text into a CardInfo. scan checks every row
 * in order and keeps the first row that yields each field. Any exception is logged and returns
 * null.
 */
package com.alnerix.mdealer.utils.googleVision;

import android.util.Log;

import com.alnerix.mdealer.BO.CardInfo;

public class IdCardRecognizer extends TextRecognizer {

    private static final String TAG = IdCardRecognizer.class.getSimpleName();

    public static IdCardRecognizer getInstance() {
        return new IdCardRecognizer();
    }

    /**
     * Only id and fullname are filled, and either stays null when no row qualifies.
     */
    @Override
    public CardInfo scan(String text) {
        try {
            CardInfo cardInfo = new CardInfo();
            String[] rows = getSplitByRow(text);
            if (rows != null) {
                for (int i = 0; i < rows.length; i++) {
                    String row = rows[i];

                    if (cardInfo.id == null) {
                        String idRow = row.replaceAll(" ", "");
                        String[] tmpRow = new String[0];

                        if (rows[i].contains(":")) {
                            tmpRow = rows[i].split(":");
                        } else if (rows[i].contains(";")) {
                            tmpRow = rows[i].split(";");
                        }
                        // Only a split into exactly two parts replaces the candidate, so "No: 12:
                        // 3" keeps the whole space-stripped row.
                        if (tmpRow.length == 2)
                            idRow = tmpRow[1];
                        String tmp = removeChars(idRow, "[^0-9]");
                        // The nine-character minimum applies to the raw row, not to the digits
                        // kept from it.
                        if (!row.equals("") && row.length() >= 9 && !tmp.isEmpty() && isAllDigit(tmp)) {
                            cardInfo.id = tmp;
                        }
                    }
                    if (cardInfo.fullname == null) {
                        // The first row passing isName supplies the name, with '0' read as 'o'
                        // before the [^a-zA-Z ] pattern is applied.
                        if (isName(row))
                            cardInfo.fullname = removeChars(row.replaceAll("0", "o"), "[^a-zA-Z ]");
                    }
                }
                return cardInfo;
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Needs a space, more than two characters, an upper-case first character and a letter second,
     * as in "Sok Dara".
     */
    @Override
    public boolean isName(String text) {
        return text.contains(" ") && text.length() > 2 && Character.isUpperCase(text.charAt(0)) && Character.isLetter(text.charAt(1));
    }

    /**
     * Returns true for an empty string, so scan rejects empty input separately.
     */
    private static boolean isAllDigit(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
