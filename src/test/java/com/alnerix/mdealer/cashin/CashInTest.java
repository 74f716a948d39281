package com.alnerix.mdealer.cashin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.alnerix.mdealer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CashInTest extends EmoneyTest {
    @Test
    public void cashInWithOtpMovesBothBalances() {
        Activity form = menu(login("0971000002", "dealer456"), R.string.cash_in_menu);
        assertTrue(form instanceof CashInEmoneyAccount);
        assertEquals("0971000002", text(form, R.id.tvSenderPhoneNumber));
        type(form, R.id.etReceiverPhone, "0972000001");
        type(form, R.id.etAmount, "150");
        type(form, R.id.etContent, "Shop & rent");
        form.findViewById(R.id.btnContinue).performClick();
        pin("222222");
        Activity confirm = follow(form);
        assertEquals("Meas Srey Leak", text(confirm, R.id.tvReceiverName));
        assertEquals("150.00 USD", text(confirm, R.id.tvAmount));
        assertEquals("0.75 USD", text(confirm, R.id.tvFee));
        assertEquals("Shop & rent", text(confirm, R.id.tvContent));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.etOTP).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tvResend).getVisibility());
        String first = lastTransaction().get("otp");
        confirm.findViewById(R.id.tvResend).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, confirm.findViewById(R.id.tvResend).getVisibility());
        assertEquals("Expires in 59 seconds", text(confirm, R.id.tvExpiredOtp));

        confirm.findViewById(R.id.btnContinue).performClick();
        assertEquals(context.getString(R.string.error_empty_otp_input), ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.etOTP, first.equals(lastTransaction().get("otp")) ? "x" : first);
        confirm.findViewById(R.id.btnContinue).performClick();
        idle();
        assertEquals("The OTP is incorrect.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(confirm, R.id.etOTP, lastTransaction().get("otp"));
        confirm.findViewById(R.id.btnContinue).performClick();
        Activity receipt = follow(confirm);
        assertTrue(receipt instanceof CashInSuccessActivity);
        assertEquals(lastTransaction().get("transId"), text(receipt, R.id.tvTransId));
        assertEquals("1,349.25 USD", text(receipt, R.id.tvBalance));
        assertEquals("1349.25", gateway.state.dealer("0971000002").get("balanceUSD"));
        assertEquals("162.00", gateway.state.find("emoneyAccount", "isdn", "0972000001").get("balanceUSD"));
    }
}
