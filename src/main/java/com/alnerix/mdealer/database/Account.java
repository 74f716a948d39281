/*
 * Plain row object for a stored account: username, password, PIN, an int status and a creation
 * date kept as a string. The no-argument constructor leaves everything unset. The five-argument
 * constructor fills everything except id, which stays 0 until setId is called.
 */
package com.alnerix.mdealer.database;

public class Account {
    private int id;
    private String username;
    private String password;
    private String pin;
    private int status;
    /**
     * The date is a plain string, so its format is whatever the caller supplies.
     */
    private String createDate;

    public Account() {
    }

    public Account(String username, String password, String pin, int status, String createDate) {
        this.username = username;
        this.password = password;
        this.pin = pin;
        this.status = status;
        this.createDate = createDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
