/*
 * Reads OCR text into a CardInfo holding id, full name, date of birth and gender, and rejects
 * passport header words as names. Each row is first passed through removeChars with [^a-zA-Z0-9/],
 * then tried as the id, a name part and the birth date. Gender is looked for only in rows after
 * the date has been found. Any exception is logged and gives null.
 */
package com.alnerix.mdealer.utils.googleVision;

import android.util.Log;

import com.alnerix.mdealer.BO.CardInfo;

public class PassportRecognizer extends TextRecognizer {
    private static final String TAG = PassportRecognizer.class.getSimpleName();
    /**
     * Header words that a name row must not match via checkDefinedConstant.
     */
    private static final String[] commonUsage = new String[]{"KINGDOM OF CAMBODIA", "KING", "KINGDOMOFCAMBODIA", "BODIAN", "KINGDOM", "PASSPORT", "PN", "KHM", "CAMBODIAN",
            "AMBODIAN", "MIN PHNOMPENH", "MINPHNOMPENH", "CAMBODIA", "OF"};

    public static PassportRecognizer getInstance() {
        return new PassportRecognizer();
    }

    @Override
    public CardInfo scan(String text) {
        CardInfo cardInfo = new CardInfo();
        try {
            String[] rows = getSplitByRow(text);
            if (rows != null) {
                // Counts rows seen after the first name part; only the three rows right after it
                // can add to the name.
                int nameIndex = 0;
                for (int i = 0; i < rows.length; i++) {
                    String row = removeChars(rows[i], "[^a-zA-Z0-9/]");
                    Log.d(TAG, row);
                    // Id rows start with 'N' followed by a digit.
                    if (cardInfo.id==null&&row.length()>1&&row.startsWith("N")&&Character.isDigit(row.charAt(1))){
                        int index = -1;
                        // For example, "N01234567P" finds its first non-digit at 9, steps back to
                        // 8 and keeps "N0123456"; a row with only digits after N leaves index at
                        // -1 and is taken whole.
                        for (int k=1; k < row.length(); k++){
                            if (!Character.isDigit(row.charAt(k))){
                                index = k;
                                break;
                            }
                        }
                        // The digit right before the first non-digit is dropped as well
                        if (index>0)
                            index-=1;
                        if (index>0){
                            row = row.substring(0,index);
                        }
                        cardInfo.id = row;
                    }
                    // The first matching row starts the name. After that, every row increments
                    // nameIndex whether it matched or not, and matches at nameIndex 0, 1 or 2 are
                    // appended with a space.
                    if (cardInfo.fullname==null){
                        if (isName(row) && !checkDefinedConstant(row, commonUsage) && !isContainDigit(row) &&isUpperCase(row))
                            cardInfo.fullname = row;
                    }else {
                        if (nameIndex<=2) {
                            if (isName(row) && !checkDefinedConstant(row, commonUsage) && !isContainDigit(row) &&isUpperCase(row))
                                cardInfo.fullname = cardInfo.fullname.concat(" ").concat(row);
                        }
                        nameIndex++;
                    }

                    if (cardInfo.dob == null){
                        String tmp = getDate(row);
                        // Only a 10-character result from getDate is taken as the birth date.
                        if (tmp.length()==10)
                            cardInfo.dob = tmp;
                    }else {
                        // Once the date is set, a row reading exactly M or F sets gender to
                        // lower-case m or f, and a later match overwrites an earlier one.
                        String tmp = row.trim();
                        if (tmp.equals("M"))
                            cardInfo.gender = "m";
                        else if (tmp.equals("F"))
                            cardInfo.gender = "f";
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
     * True for more than two characters with two leading capitals.
     */
    @Override
    public boolean isName(String text) {
        return text.length() > 2 && Character.isUpperCase(text.charAt(0)) && Character.isUpperCase(text.charAt(1));
    }

}
