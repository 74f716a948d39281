/*
 * Plain holder pairing a numeric id with a serial name and an int errorRow. No defaults are set,
 * so both ints are 0 until set.
 */
package com.alnerix.mdealer.barcodeReader;

public class SerialOB {
    private int id;
    private String name;
    private int errorRow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getErrorRow() {
        return errorRow;
    }

    public void setErrorRow(int errorRow) {
        this.errorRow = errorRow;
    }
}
