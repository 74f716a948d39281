/*
 * Screen-side contract driven by the presenter: it toggles progress, supplies the Context the
 * interactor uses for preferences and dialogs, and receives either results or an error message.
 */
package com.alnerix.mdealer.searchtransaction;

import android.content.Context;

import com.alnerix.mdealer.searchtransaction.model.TotalTransactionModel;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;

import java.util.List;

public interface TransactionView {

    void onShowProgress();
    void onHideProgress();
    Context getContext();
    void onSuccess(List<TransactionModel> listTransactionModel, TotalTransactionModel totalTransactionModel);
    void onError(String message);
}
