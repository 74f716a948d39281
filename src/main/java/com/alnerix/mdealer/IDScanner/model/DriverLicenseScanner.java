/*
 * Extracts a licence id and a holder name from OCR text into a DriverLicense. scan splits the text
 * on newlines and walks the lines in order. On each line it tries the id until one is set and the
 * name until a non-empty one is set, so the first qualifying line wins for each field. The id path
 * works only on lines containing a dot and keeps a token led by an uppercase letter and ending in
 * a digit. The name path filters the line down to capitals and spaces and then runs it through a
 * chain of checks. Empty input or any exception yields null.
 */
package com.alnerix.mdealer.IDScanner.model;

import android.util.Log;

import com.alnerix.mdealer.IDScanner.objects.DriverLicense;

public class DriverLicenseScanner {
    private static final String TAG = DriverLicenseScanner.class.getSimpleName();
    /**
     * Words rejected by checkCommon. Matching is by substring, so a candidate containing any entry
     * anywhere, including short ones like DRI, is not taken as a name.
     */
    private static final String[] commonUsage = new String[]{"DRIVING LICENSE", "DRIVINGLICENSE", "LICENSE",
            "KINGDOM OF CAMBODIA", "KINGDOMOFCAMBODIA", "DRIVING", "KINGDOM", "CAMBODIA", "Category",
            "CATEGORY", "DRI", "CENSE", "DRIV"};
    /**
     * Province names rejected by checkProvince, also by substring.
     */
    private static final String[] provinceList = new String[]{"PHNOM PENH", "BANTEAY MEANCHEY", "KAMPONG CHAM",
            "KAMPONG CHHNANG", "KAMPONG SPEU", "KAMPONG THOM", "KOH KONG", "ODDAR MEANCHEY", "PREAH VIHEAR"
            , "PREY VENG", "SIEM REAP", "STUNG TRENG", "SVAY RIENG", "PREAH SIHANOUK", "TBOUNG KHMUM"};

    public static DriverLicense scan(String str) {
        try {
            DriverLicense driverlicense = new DriverLicense();
            String strArr[] = DriverLicenseScanner.getSplitStr(str);
            if (strArr != null) {
                for (int i = 0; i < strArr.length; i++) {
                    String temp = strArr[i];
                    Log.d(TAG, temp);
                    if (driverlicense.getLicenseId() == null) {
                        // Spaces are removed to test for a dot. If the line has no usable ':' or
                        // ';' part, this space-free copy is what gets cleaned below.
                        String newTemp = temp.replaceAll(" ", "");
                        if (newTemp.contains(".")) {
                            String[] tempArr = new String[0];
                            if (temp.contains(":"))
                                tempArr = temp.split(":");
                            else if (temp.contains(";"))
                                tempArr = temp.split(";");
                            if (tempArr.length >= 2) {
                                newTemp = tempArr[1];
                            }
                            newTemp = DriverLicenseScanner.getPrepareStringWithNumber(newTemp);
                            newTemp = newTemp.replaceAll(" ", "");
                            // When the first dot sits at index 2 or later, exactly one leading
                            // character is dropped. A dot at index 0 or 1 leaves the string
                            // unchanged, and so does a missing dot, since checkLen is then -2.
                            int checkLen = newTemp.indexOf(".");
                            checkLen = checkLen - 1;
                            if (checkLen > 0) {
                                newTemp = newTemp.substring(1, newTemp.length());
                            }

                            // The id must start with an uppercase letter and end with a digit. For
                            // example, "No: B.123456 X" splits to " B.123456 X" and cleans to
                            // "B.123456X". The dot at index 1 keeps the first character, the first
                            // non-digit after the last dot is at 8, and the id becomes "B.123456".
                            if (!newTemp.isEmpty() && Character.isLetter(newTemp.charAt(0))) {
                                if (Character.isUpperCase(newTemp.charAt(0))) {
                                    // cut the id at the first non-digit after the last dot
                                    int index = newTemp.lastIndexOf('.');
                                    int k = -1;
                                    if (index > 0) {
                                        for (int z = index + 1; z < newTemp.length(); z++) {
                                            if (!Character.isDigit(newTemp.charAt(z))) {
                                                k = z - 0;
                                                break;
                                            }
                                        }
                                        if (k > 0) {
                                            newTemp = newTemp.substring(0, k);
                                        }
                                    }
                                    if (Character.isDigit(newTemp.charAt(newTemp.length() - 1))) {
                                        driverlicense.setLicenseId(newTemp);
                                    }

                                }
                            }
                        }
                    }
                    if (driverlicense.getName() == null || driverlicense.getName().equals("")) {
                        String[] tempArr = new String[0];

                        if (temp.contains(":"))
                            tempArr = temp.split(":");
                        else if (temp.contains(";"))
                            tempArr = temp.split(";");

                        if (tempArr.length >= 2) {
                            // temp is overwritten with the part after the separator. The id check
                            // for this line has already run, so only the name path sees the new
                            // value.
                            temp = tempArr[1];
                        }
                        // status is taken before filtering, so it records whether the raw value
                        // had any lowercase letters.
                        boolean status = isUpperCase(temp);

                        // getUpperCase drops lowercase letters before its toUpperCase call, so
                        // only original capitals, '0' turned into 'O', and spaces survive.
                        String ntemp = getUpperCase(temp);

                        // For mixed-case raw text, the part before the last space loses its spaces
                        // and its first two characters, and then the last word is re-attached. For
                        // example, "AB SOK DARA" becomes "SOK" + " DARA" = "SOK DARA". Nothing
                        // changes when that part has two characters or fewer.
                        if (status == false) {
                            int ix = ntemp.lastIndexOf(" ");
                            if (ix > 0) {
                                String iy = ntemp.substring(0, ix);
                                iy = iy.replaceAll(" ", "");
                                if (iy.length() > 2) {
                                    String changed = iy.substring(2, iy.length()) + ntemp.substring(ix, ntemp.length());
                                    ntemp = changed;
                                }
                            }
                        }

                        // A name is accepted only if every filter passes, the last one requiring a
                        // space. The first line that passes sets the name and ends the name
                        // search.
                        if (isName(ntemp)) {
                            if (!checkCommon(ntemp)) {
                                if (!checkProvince(ntemp)) {
                                    if (!isContainDigit(ntemp)) {
                                        if (isUpperCase(ntemp)) {
                                            if (isContainSpace(ntemp)) {
                                                driverlicense.setName(ntemp);
                                                Log.d(TAG, ntemp);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return driverlicense;
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Returns the newline-separated lines, or null for an empty string, in which case scan returns
     * null.
     */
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

    private static String getUpperCase(String s) {
        return s.replaceAll("0", "O").replaceAll("[^A-Z ]", "").toUpperCase().trim();
    }

    /**
     * Keeps letters, digits, dots and spaces, so the dots in an id survive cleaning.
     */
    private static String getPrepareStringWithNumber(String s) {
        return s.replaceAll("[^a-zA-Z0-9. ]", "").trim();
    }

    private static boolean isUpperCase(String s) {
        String modify = s;
        if (s.equals(modify.toUpperCase())) {
            return true;
        } else {
            return false;
        }

    }

    private static boolean isContainSpace(String s ){
        if (s.contains(" ")){
            return true;
        }
        return false;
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

    private static boolean checkProvince(String s) {
        boolean value = false;
        for (int i = 0; i < provinceList.length; i++) {
            if (s.contains(provinceList[i])) {
                value = true;
                break;
            }
        }
        return value;
    }

    /**
     * Rejects anything with a dot. Otherwise it needs more than two characters, two leading
     * uppercase letters, and a second space-separated word of at least two characters. "SOK DARA"
     * passes; "SOK D" fails.
     */
    private static boolean isName(String s) {
        if (s.contains(".")) {
            return false;
        } else if (s.length() > 2) {
            char firstChar = s.charAt(0);
            char secondChar = s.charAt(1);
            if (Character.isUpperCase(firstChar) && Character.isUpperCase(secondChar)) {
                String[] temp = s.split(" ");
                if (temp.length >= 2 && temp[1].length() >= 2) {
                    return true;
                } else
                    return false;
            } else
                return false;
        } else
            return false;
    }
}
