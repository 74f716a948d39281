/*
 * Connects a TransactionExportView to TransactionInteractor. Each list or export request creates a
 * new interactor from the view's context and this presenter, then runs it with the parameter map.
 * Both request paths run identical code, so whatever tells a list from an export must be carried
 * in the map. Each interactor callback except start hides the progress indicator before passing
 * the result or error to the view.
 */
package com.alnerix.mdealer.searchtransaction;

import com.alnerix.mdealer.searchtransaction.model.TotalTransactionModel;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;

import java.util.List;
import java.util.Map;

public class TransactionExportPresenterImpl implements TransactionPresenter {
    private TransactionExportView transactionView;

    public TransactionExportPresenterImpl(TransactionExportView transactionView) {
        this.transactionView = transactionView;
    }

    @Override
    public void getListTransaction(Map<String, String> parram) {
        TransactionInteractor interactor = new TransactionInteractor(transactionView.getContext(),this);
        interactor.execute(parram);
    }

    @Override
    public void exportTransaction(Map<String, String> parram) {
        TransactionInteractor interactor = new TransactionInteractor(transactionView.getContext(),this);
        interactor.execute(parram);
    }

    @Override
    public void onProcessStart() {
        transactionView.onShowProgress();
    }

    @Override
    public void onProcessSuccess(List<TransactionModel> transactionModels, TotalTransactionModel totalTransaction) {
        // Progress is hidden first, so the view shows no spinner while it handles the result.
        transactionView.onHideProgress();
        transactionView.onSuccess(transactionModels,totalTransaction);
    }

    @Override
    public void onDownloadFileSuccess(String path) {
        transactionView.onHideProgress();
        transactionView.onDownloadFileSuccess(path);
    }

    @Override
    public void onProcessError(String error) {
        transactionView.onHideProgress();
        transactionView.onError(error);
    }
}
