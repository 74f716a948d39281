/*
 * Callback passed to PinEmoney, which CashInEmoneyAccount implements to receive the entered PIN.
 */
package com.alnerix.mdealer.cashin;

public interface InputPinSuccessListener {
    void OnInputSuccess(String pin);
}
