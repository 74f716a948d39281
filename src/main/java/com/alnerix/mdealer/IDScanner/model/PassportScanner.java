/*
 * Extracts a passport id, surname and given name from OCR text into a Passport. Each newline-split
 * line is first reduced to letters and digits, so spaces vanish and multi-word names are stored
 * joined. The id comes from the first line starting with N followed by a digit, and the surname
 * from the first line that passes the name filters. The given name comes from the first line
 * passing the same filters within the three lines after the surname line. Empty input or any
 * exception yields null.
 */
package com.alnerix.mdealer.IDScanner.model;

import android.util.Log;

import com.alnerix.mdealer.IDScanner.objects.Passport;

public class PassportScanner {
    private static final String TAG = PassportScanner.class.getSimpleName();
    /**
     * Words rejected by checkCommon by substring, so short entries such as OF, PN and KING reject
     * any line containing those letters in sequence.
     */
    private static final String[] commonUsage = new String[]{"KINGDOM OF CAMBODIA","KING","KINGDOMOFCAMBODIA","BODIAN",
                                                    "KINGDOM", "PASSPORT", "PN", "KHM", "CAMBODIAN", "AMBODIAN","MIN PHNOMPENH",
                                                    "MINPHNOMPENH", "CAMBODIA", "OF" };

    public static Passport scan(String str) {
        try {
            Passport pp = new Passport();

            String[] arealText = PassportScanner.getSplitStr(str);

            if (arealText != null) {
                int count = 0;
                for (int i = 0; i < arealText.length; i++) {
                    // Cleaning removes spaces too, so "SOK DARA" becomes "SOKDARA".
                    String temp = PassportScanner.getPrepareStringWithNumber(arealText[i]);
                    Log.d(TAG, temp);
                    if (pp.getPassportId() == null) {
                        if (temp.startsWith("N")) {
                            // The id candidate is an N followed by a digit. If every character
                            // after the N is a digit, the whole line becomes the id.
                            if(temp.length() > 1 && Character.isDigit(temp.charAt(1)) ) {
                                int j = -1;
                                for (int k = 1; k < temp.length(); k++) {
                                    if (!Character.isDigit(temp.charAt(k))) {
                                        j = k;
                                        break;
                                    }
                                }
                                if(j>0) {
                                    temp = temp.substring(0, j - 1);
                                }
                                pp.setPassportId(temp);
                            }

                        }
                    }

                    // The surname check also runs on a line that just set the id, but the digit
                    // filter keeps such lines out.
                    if (pp.getSurname() == null) {
                        if (isName(temp)) {
                            if (!checkCommon(temp)) {
                                if (!isContainDigit(temp)) {
                                    if (isUpperCase(temp)) {
                                        pp.setSurname(temp);
                                    }
                                }
                            }
                        }
                    }
                    else if(pp.getSurname() != null &&  pp.getGivenName()==null)
                    {
                        // count tracks lines examined after the surname line, so only the first
                        // three (count 0, 1, 2) may supply the given name. With the surname on the
                        // fourth text line, only the fifth, sixth and seventh are tried.
                        if(count<=2) {
                            if (isName(temp)) {
                                if (!checkCommon(temp)) {
                                    if (!isContainDigit(temp)) {
                                        if (isUpperCase(temp)) {
                                            pp.setGivenName(temp);
                                        }
                                    }
                                }
                            }
                        }
                        count++;
                    }
                }
                return pp;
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

    private static String getPrepareStringWithNumber(String s) {
        return s.replaceAll("[^a-zA-Z0-9]", "").trim();
    }

    /**
     * After cleaning only letters and digits remain, so this passes exactly when no lowercase
     * letter is present.
     */
    private static boolean isUpperCase(String s) {
        String modify = s;
        if (s.equals(modify.toUpperCase())) {
            return true;
        } else {
            return false;
        }

    }

    private static boolean isContainDigit(String s) {
        char temp[] = s.toCharArray();
        for (char t : temp) {
            if (Character.isDigit(t)) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkCommon(String s) {
        boolean value = false;
        for (int i = 0; i < commonUsage.length; i++) {
            if (s.contains(commonUsage[i])) {
                value = true;
                break;
            }
        }
        return value;
    }

    /**
     * Only the first two characters are inspected: the text needs more than two characters, and
     * both leading ones must be uppercase letters.
     */
    private static boolean isName(String s) {
        if (s.length() > 2) {
            char temp1 = s.charAt(0);
            char temp2 = s.charAt(1);
            if (Character.isUpperCase(temp1) && Character.isUpperCase(temp2)) {
                return true;
            } else
                return false;
        } else
            return false;
    }
}
