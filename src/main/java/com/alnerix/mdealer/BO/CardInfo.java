/*
 * Mutable holder whose four public string fields, id, fullname, dob and gender, are read and
 * written directly.
 */
package com.alnerix.mdealer.BO;

public class CardInfo {
    public String id;
    public String fullname;
    public String dob;
    public String gender;
}
