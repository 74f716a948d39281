/*
 * Plain holder for a passport number and the holder's name, split into surname and given name. A
 * caller that needs one full name must join the two itself.
 */
package com.alnerix.mdealer.IDScanner.objects;

public class Passport {
    private String passportId;
    private String surname;
    private String givenName;

    public String getPassportId() {
        return passportId;
    }

    public void setPassportId(String passportId) {
        this.passportId = passportId;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }
}
