package com.alnerix.mdealer.utils;

import android.content.Context;

public class GetServiceString {

    /**
     * The local text of a gateway message code: the string resource "gw_" + code in lower case,
     * or "" when there is none.
     */
    public String getMessage(Context context, String code) {
        if (code == null) return "";
        int id = context.getResources().getIdentifier("gw_" + code.toLowerCase(), "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
