package com.alnerix.mdealer.utils;

public class CheckSIM {
    /**
     * Cambodian mobile operator prefixes, as dialled after the leading 0.
     */
    private static final String PREFIXES = "10|11|12|13|14|15|16|17|18|31|38|60|61|66|67|68|69|70|71|76|77|78|80|81|83|84|85|86|87|88|89|90|92|93|95|96|97|98|99";

    /**
     * True for a Cambodian mobile number: an optional 855 or 0, a mobile prefix, then 6 or 7
     * digits. For example "0971234567", "971234567", "85512345678" and "12345678" pass.
     */
    public static boolean checkPrefix(String isdn) {
        return isdn.matches("(855|0)?(" + PREFIXES + ")[0-9]{6,7}");
    }
}
