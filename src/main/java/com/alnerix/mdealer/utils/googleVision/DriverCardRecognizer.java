/*
 * Pulls an id and a full name out of OCR text into a CardInfo, rejecting driving-licence header
 * words and province names as names. scan walks the rows in order and keeps the first row that
 * passes each test. The id must contain a dot, start with a capital letter and end in a digit. The
 * name must reduce to capitals and spaces with at least two words. Any exception is logged and
 * gives null, as does a null row split.
 */
package com.alnerix.mdealer.utils.googleVision;

import android.util.Log;

import com.alnerix.mdealer.BO.CardInfo;

public class DriverCardRecognizer extends TextRecognizer {
    private static final String TAG = DriverCardRecognizer.class.getSimpleName();
    /**
     * Card header words; a name candidate that checkDefinedConstant matches against them is
     * rejected.
     */
    private static final String[] commonUsage = new String[]{"DRIVING LICENSE", "DRIVINGLICENSE", "LICENSE", "KINGDOM OF CAMBODIA", "KINGDOMOFCAMBODIA",
            "DRIVING", "KINGDOM", "CAMBODIA", "Category", "CATEGORY", "DRI", "CENSE", "DRIV"};
    /**
     * Province names, rejected as names in the same way.
     */
    private static final String[] provinceList = new String[]{"PHNOM PENH", "BANTEAY MEANCHEY", "KAMPONG CHAM", "KAMPONG CHHNANG", "KAMPONG SPEU", "KAMPONG THOM",
            "KOH KONG", "ODDAR MEANCHEY", "PREAH VIHEAR", "PREY VENG", "SIEM REAP", "STUNG TRENG", "SVAY RIENG", "PREAH SIHANOUK", "TBOUNG KHMUM"};

    /**
     * Returns a new instance on every call.
     */
    public static DriverCardRecognizer getInstance() {
        return new DriverCardRecognizer();
    }

    /**
     * Only id and fullname are filled, and either may stay null when no row qualifies.
     */
    @Override
    public CardInfo scan(String text) {
        try {
            CardInfo cardInfo = new CardInfo();
            String[] rows = getSplitByRow(text);
            if (rows != null) {
                for (int i = 0; i < rows.length; i++) {
                    String row = rows[i];

                    Log.d(TAG, row);
                    // The id candidate must contain a dot once spaces are removed; the text after
                    // a ':' or ';' label, when present, then replaces it.
                    if (cardInfo.id == null) {
                        String idRow = row.replaceAll(" ", "");
                        if (idRow.contains(".")) {
                            String[] tmpRow = new String[0];
                            if (rows[i].contains(":")) {
                                tmpRow = rows[i].split(":");
                            } else if (rows[i].contains(";")) {
                                tmpRow = rows[i].split(";");
                            }
                            // This is the part after the first separator; with no separator, or
                            // nothing after it, the space-stripped row stays the candidate.
                            if (tmpRow.length >= 2)
                                idRow = tmpRow[1];
                            idRow = removeChars(idRow, "[^a-zA-Z0-9. ]");
                            idRow = idRow.replaceAll(" ", "");
                            // When the first dot is at index 2 or later, one leading character is
                            // dropped: "AB.12345" becomes "B.12345", while "B.12345" is kept.
                            if (idRow.indexOf(".") - 1 > 0) {
                                idRow = idRow.substring(1, idRow.length());
                            }
                            char firstChar = idRow.isEmpty() ? ' ' : idRow.charAt(0);
                            // The id must begin with an upper-case letter; an empty candidate
                            // yields a space here and is rejected.
                            if (Character.isLetter(firstChar) && Character.isUpperCase(firstChar)) {
                                int lastIndex = idRow.lastIndexOf(".");

                                // Cut off whatever follows the digits after the last dot
                                if (lastIndex > 0) {
                                    int index = -1;
                                    // For example, "B.12345X9" has its last dot at 1 and its first
                                    // non-digit after it at 7, so it is cut to "B.12345"; with no
                                    // non-digit, the candidate stays whole.
                                    for (int k = lastIndex + 1; k < idRow.length(); k++) {
                                        if (!Character.isDigit(idRow.charAt(k))) {
                                            index = k;
                                            break;
                                        }
                                    }
                                    if (index > 0) {
                                        idRow = idRow.substring(0, index);
                                    }
                                }
                                // Accepted only when it ends in a digit, so "B." is rejected and
                                // the next row is tried.
                                char lastCharacter = idRow.charAt(idRow.length() - 1);
                                if (Character.isDigit(lastCharacter))
                                    cardInfo.id = idRow;
                            }
                        }
                    }

                    // The id and name checks both run on every row, so one row can supply both
                    // fields.
                    if (cardInfo.fullname == null || cardInfo.fullname.equals("")) {
                        String[] tmpRow2 = new String[0];
                        if (row.contains(":")) {
                            tmpRow2 = row.split(":");
                        } else if (row.contains(";")) {
                            tmpRow2 = row.split(";");
                        }
                        // Reassigning row here affects only the name checks below, because the id
                        // check for this row has already run.
                        if (tmpRow2.length >= 2)
                            row = tmpRow2[1];

                        // The case of the raw part is judged before filtering and decides whether
                        // leading letters are trimmed below.
                        boolean isUpperCase = isUpperCase(row);
                        // '0' turns into capital 'O', which the next filter keeps while removing
                        // every other non-capital.
                        String tmp = row.replaceAll("0", "O");
                        tmp = removeChars(tmp, "[^A-Z ]");

                        if (!isUpperCase) {
                            // Drops the first two letters of everything before the last word: "AB
                            // SOK DARA" gives "ABSOK" before it, which is trimmed to "SOK", so the
                            // name becomes "SOK DARA". With two or fewer letters before the last
                            // space, nothing is trimmed.
                            int lastIndex = tmp.lastIndexOf(" ");
                            if (lastIndex > 0) {
                                String first = tmp.substring(0, lastIndex);
                                first = first.replaceAll(" ", "");
                                if (first.length() > 2) {
                                    String rm = first.substring(2, first.length());
                                    String second = tmp.substring(lastIndex, tmp.length());
                                    tmp = rm + second;
                                }
                            }
                        }
                        // All six tests must pass, and the last one requires a space, so a single
                        // word never becomes the name.
                        if (isName(tmp)
                                && !checkDefinedConstant(tmp, commonUsage)
                                && !checkDefinedConstant(tmp, provinceList)
                                && !isContainDigit(tmp)
                                && isUpperCase(tmp)
                                && tmp.contains(" ")) {
                            cardInfo.fullname = tmp;
                            Log.d(TAG, tmp);
                        }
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
     * True for text with no dot, more than two characters, two leading capitals and a second
     * space-separated token of at least two characters, so "SOK DARA" passes but "SOK D" does not.
     */
    @Override
    public boolean isName(String startsWith) {
        return !startsWith.contains(".") && startsWith.length() > 2 && Character.isUpperCase(startsWith.charAt(0)) && Character.isUpperCase(startsWith.charAt(1)) &&
                startsWith.split(" ").length >= 2 && startsWith.split(" ")[1].length() >= 2;
    }
}
