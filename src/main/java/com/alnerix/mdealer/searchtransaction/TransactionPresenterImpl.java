/*
 * Connects a TransactionView to TransactionInteractor. Both request methods start a fresh
 * interactor with the view's context, and the map's search-type entry, not the method called,
 * decides which request is sent. The interactor's callbacks come back here and are forwarded to
 * the view, with progress hidden before the result or error is shown.
 */
package com.alnerix.mdealer.searchtransaction;

import com.alnerix.mdealer.searchtransaction.model.TotalTransactionModel;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;

import java.util.List;
import java.util.Map;

public class TransactionPresenterImpl implements TransactionPresenter {
    // variable
    private TransactionView transactionView;

    public TransactionPresenterImpl(TransactionView transactionView) {
        this.transactionView = transactionView;
    }

    @Override
    public void getListTransaction(Map<String, String> map) {
        // A new interactor is needed per call because an AsyncTask instance can be executed only
        // once.
        TransactionInteractor transactionInteractor = new TransactionInteractor(transactionView.getContext(),this);
        transactionInteractor.execute(map);
    }

    @Override
    public void exportTransaction(Map<String, String> map) {
        TransactionInteractor transactionInteractor = new TransactionInteractor(transactionView.getContext(),this);
        transactionInteractor.execute(map);
    }

    @Override
    public void onProcessStart() {
        transactionView.onShowProgress();
    }

    @Override
    public void onProcessSuccess(List<TransactionModel> listTransactionModel, TotalTransactionModel totalTransactionModel) {
        // Progress is hidden before results are handed over, on both the success and the error
        // path, so the indicator never outlives the request.
        transactionView.onHideProgress();
        transactionView.onSuccess(listTransactionModel, totalTransactionModel);
    }

    @Override
    public void onProcessError(String message) {
        transactionView.onHideProgress();
        transactionView.onError(message);
    }

    @Override
    public void onDownloadFileSuccess(String filePath) {

    }

}
