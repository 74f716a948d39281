/*
 * Tests top-up for a subscriber on the e-money dealer setup: choosing amount tiles, the confirm
 * screen with its discount and OTP countdown, the final alert and balance, and the refusals the
 * gateway sends back. tile taps a tile by its label among the list's current children. The success
 * test hands the confirm screen's result back to the form through the intent the form started, and
 * the form must finish after that.
 */
package com.alnerix.mdealer.topupforsubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.cashin.EmoneyTest;

import org.junit.Test;

public class TopUpTest extends EmoneyTest {
    @Test
    public void topUpWithKhrTileMovesTheDealerBalance() {
        Activity form = menu(R.string.top_up_for_subscriber);
        assertTrue(form instanceof TopUpSubscriberActivity);
        // A USD tile fills in 5, and a KHR tile then replaces it with 5000. Once a tile is chosen,
        // the amount field is disabled.
        tile(form, R.id.recyclerViewAmountUSD, "$5");
        assertEquals("5", text(form, R.id.edtAmount));
        tile(form, R.id.recyclerViewAmountKHR, "5000\u17db");
        assertEquals("5000", text(form, R.id.edtAmount));
        assertFalse(form.findViewById(R.id.edtAmount).isEnabled());
        type(form, R.id.edtPhoneNUmber, "0972000001");
        type(form, R.id.edtPin, "222222");
        click(form, R.id.btnSubmit);
        Activity confirm = follow(form);
        assertEquals("0972000001", text(confirm, R.id.tvReceiverPhone));
        // 5000 riel is shown with grouping, and the total applies the 2% discount: 5000 × 0.98 =
        // 4,900.
        assertEquals("5,000\u17db", text(confirm, R.id.tvAmount));
        assertEquals("2%", text(confirm, R.id.tvDiscount));
        assertEquals("4,900\u17db", text(confirm, R.id.tvTotal));
        // Submit starts disabled on the confirm screen.
        assertFalse(confirm.findViewById(R.id.btnSubmit).isEnabled());

        // After 30 seconds the countdown reads 29 seconds, and Resend restarts it at 59.
        pass(30);
        assertEquals("29 seconds", text(confirm, R.id.tvExpiredOtp));
        click(confirm, R.id.tvResend);
        assertEquals("59 seconds", text(confirm, R.id.tvExpiredOtp));
        // The OTP comes from the last transaction in the gateway state.
        type(confirm, R.id.edtOtp, lastTransaction().get("otp"));
        click(confirm, R.id.btnSubmit);
        assertAlert("Topped up 5000 KHR to 0972000001. Your balance is 1995100 KHR.");
        clickDialogButton(context.getString(R.string.ok));
        assertTrue(confirm.isFinishing());
        // The KHR balance must read 1995100; 1995100 + 4900 = 2000000.
        assertEquals("1995100", dealer("balanceRIEL"));
        // The confirm screen's result code is delivered to the form against the intent the form
        // started for a result, after which the form is finishing too.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(confirm).getResultCode(), null);
        assertTrue(form.isFinishing());
    }

    @Test
    public void gatewayRefusalsShowTheirMessages() {
        Activity form = menu(R.string.top_up_for_subscriber);
        type(form, R.id.edtAmount, "20");
        // Typing 20 selects the matching $20 tile in the USD adapter.
        assertEquals("$20", text(((TopUpItemAdapter) ((RecyclerView) form.findViewById(R.id.recyclerViewAmountUSD)).getAdapter())
                .getSelectedItem().itemView, R.id.itemValue));
        // Each refusal comes back as an alert: a two-digit receiver, then a PIN never typed, then
        // an empty amount with the PIN filled in.
        type(form, R.id.edtPhoneNUmber, "12");
        click(form, R.id.btnSubmit);
        assertAlert(context.getString(R.string.gw_invalid_receiver));
        type(form, R.id.edtPhoneNUmber, "0972000001");
        click(form, R.id.btnSubmit);
        assertAlert(context.getString(R.string.gw_wrong_pin));
        type(form, R.id.edtAmount, "");
        type(form, R.id.edtPin, "222222");
        click(form, R.id.btnSubmit);
        assertAlert(context.getString(R.string.gw_invalid_amount));

        type(form, R.id.edtAmount, "20");
        click(form, R.id.btnSubmit);
        Activity confirm = follow(form);
        // $20 less 2% is $19.6.
        assertEquals("$19.6", text(confirm, R.id.tvTotal));
        type(confirm, R.id.edtOtp, "x");
        click(confirm, R.id.btnSubmit);
        // A wrong OTP is refused, and the USD balance stays at 1500.00.
        assertAlert("The OTP is incorrect.");
        assertEquals("1500.00", dealer("balanceUSD"));
    }

    /**
     * Searches only the list's attached children, so a tile that is not laid out is not found. The
     * first tile whose itemValue text equals the label is clicked; otherwise an AssertionError
     * names the label.
     */
    private static void tile(Activity form, int list, String label) {
        RecyclerView tiles = form.findViewById(list);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (label.contentEquals(((TextView) tiles.getChildAt(i).findViewById(R.id.itemValue)).getText())) {
                tiles.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }
}
