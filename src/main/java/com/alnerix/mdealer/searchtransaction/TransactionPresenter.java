/*
 * Contract between the screen and TransactionInteractor: two entry points that each take a request
 * map, plus callbacks that the interactor invokes on the UI thread for start, results, errors and
 * a downloaded file.
 */
package com.alnerix.mdealer.searchtransaction;

import com.alnerix.mdealer.searchtransaction.model.TotalTransactionModel;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;

import java.util.List;
import java.util.Map;

public interface TransactionPresenter {
    void getListTransaction(Map<String, String> map);
    void exportTransaction(Map<String, String> map);
    void onProcessStart();
    void onProcessSuccess(List<TransactionModel> listTransactionModel, TotalTransactionModel totalTransactionModel);
    void onProcessError(String message);
    void onDownloadFileSuccess(String filePath);
}
