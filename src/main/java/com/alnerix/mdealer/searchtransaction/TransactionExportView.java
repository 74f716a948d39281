/*
 * Adds to the transaction view a callback that receives the path of a downloaded export file.
 */
package com.alnerix.mdealer.searchtransaction;

public interface TransactionExportView extends TransactionView {
    void onDownloadFileSuccess(String path);
}
