/*
 * Holds the summary totals of a transaction search, filled from XML by Simple XML, where every
 * element is optional. The amount getters return "0" when a value is null or empty, while the
 * count in total also has an int form that TransferTransactionFragment uses to work out paging.
 */
package com.alnerix.mdealer.searchtransaction.model;

import android.text.TextUtils;

import org.simpleframework.xml.Element;

public class TotalTransactionModel {
    @Element(required = false)
    private String total;
    @Element(required = false)
    private String totalAmountTransfer;
    @Element(required = false)
    private String totalAmountReceive;
    @Element(required = false)
    private String totalAmountReload;
    @Element(required = false)
    private String totalAmountAfterDis;

    public String getTotal() {
        return total;
    }

    public int getTotalInt() {
        // Null gives 0, but an empty or non-numeric string makes Integer.parseInt throw
        // NumberFormatException.
        return total == null ? 0 : Integer.parseInt(total);
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotalAmountTransfer() {
        // TextUtils.isEmpty treats both null and "" as missing, so callers always get a
        // displayable string.
        return TextUtils.isEmpty(totalAmountTransfer) ? "0" : totalAmountTransfer;
    }

    public void setTotalAmountTransfer(String totalAmountTransfer) {
        this.totalAmountTransfer = totalAmountTransfer;
    }

    public String getTotalAmountReceive() {
        return TextUtils.isEmpty(totalAmountReceive) ? "0" : totalAmountReceive;
    }

    public void setTotalAmountReceive(String totalAmountReceive) {
        this.totalAmountReceive = totalAmountReceive;
    }

    public String getTotalAmountReload() {
        return TextUtils.isEmpty(totalAmountReload) ? "0" : totalAmountReload;
    }

    public void setTotalAmountReload(String totalAmountReload) {
        this.totalAmountReload = totalAmountReload;
    }

    public String getTotalAmountAfterDis() {
        return TextUtils.isEmpty(totalAmountAfterDis) ? "0" : totalAmountAfterDis;
    }

    public void setTotalAmountAfterDis(String totalAmountAfterDis) {
        this.totalAmountAfterDis = totalAmountAfterDis;
    }

}
