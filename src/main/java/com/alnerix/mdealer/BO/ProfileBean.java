/*
 * Mutable holder of an id, isdn, serial, password and token, each with a getter and a setter and
 * no validation. The int id defaults to 0 until it is set. The token is the same kind of value
 * that the request beans carry in their own token field.
 */
package com.alnerix.mdealer.BO;

public class ProfileBean {
    private int id;
    private String isdn;
    private String serial;
    private String password;
    private String token;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsdn() {
        return isdn;
    }

    public void setIsdn(String isdn) {
        this.isdn = isdn;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
