/*
 * Plain holder for a driver's licence number and a name, two strings set and read through
 * accessors with no checks.
 */
package com.alnerix.mdealer.IDScanner.objects;

public class DriverLicense {
    private String licenseId;
    private String name;

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
