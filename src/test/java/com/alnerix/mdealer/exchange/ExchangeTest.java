/*
 * Tests the sell-service menu's exchange offer, paid from e-money. The first test checks the offer
 * text and the links to the FTTH and multi-agent screens. It then buys through receiver and PIN,
 * an OTP dialog with discount and resend, and a success toast, and checks the dealer's lowered
 * balance. The second covers the screen's field rules and a wrong PIN that is refused only after
 * the OTP. The third shows that a dealer without e-money sees no offer.
 */
package com.alnerix.mdealer.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.cashin.EmoneyTest;
import com.alnerix.mdealer.ftth.FTTHMenuActivity;
import com.alnerix.mdealer.multiLevelAgentManagment.MultiAgentManagerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExchangeTest extends EmoneyTest {
    @Test
    public void sellServiceMenuSellsTheExchangePackage() {
        Activity menu = menu(R.string.sell_service_menu);
        assertEquals("Data 5GB for $5", text(menu, R.id.tvExchangePackage));
        assertEquals("5GB of mobile data, paid from your e-money.", text(menu, R.id.tvExchangeDescription));
        click(menu, R.id.lnFTTH);
        // Each link only starts an activity; the test reads the started intent's class without
        // opening the screen.
        assertEquals(FTTHMenuActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        click(menu, R.id.linear_multi_agent_management);
        assertEquals(MultiAgentManagerActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        Activity screen = exchangeScreen(menu);
        assertEquals("Data 5GB", text(screen, R.id.tvPackage));
        assertEquals("5 USD", text(screen, R.id.tvPrice));
        type(screen, R.id.etReceiverPhone, "0972000001");
        type(screen, R.id.etPin, "222222");
        click(screen, R.id.btnContinue);
        Dialog otp = ShadowDialog.getLatestDialog();
        // 5 USD less the 4% discount is 4.80, shown as "4.8 USD".
        assertEquals("4.8 USD", text(otp, R.id.tvTotal));
        assertEquals("4%", text(otp, R.id.tvDiscount));
        // Sixty-one seconds expire the first OTP; after the resend and one more second the
        // countdown shows 59.
        pass(61);
        otp.findViewById(R.id.tvResend).performClick();
        pass(1);
        assertEquals(" 59 s", text(otp, R.id.tvExpiredOtp));
        ((EditText) otp.findViewById(R.id.etOTP)).setText(lastTransaction().get("otp"));
        otp.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("The package Data 5GB has been added to 0972000001.", toast());
        assertTrue(screen.isFinishing());
        // The starting 1500.00 less the 4.80 total leaves 1495.20.
        assertEquals("1495.20", dealer("balanceUSD"));
    }

    @Test
    public void exchangeChecksReceiverPinAndOtp() {
        Activity screen = exchangeScreen(menu(R.string.sell_service_menu));
        click(screen, R.id.btnContinue);
        assertToast(R.string.error_empty_receiver_isdn_input);
        type(screen, R.id.etReceiverPhone, "0201234");
        click(screen, R.id.btnContinue);
        // A number such as 0201234 is rejected before the PIN is looked at.
        assertToast(R.string.error_valid_receiver_isdn_input);
        type(screen, R.id.etReceiverPhone, "0972000001");
        click(screen, R.id.btnContinue);
        assertToast(R.string.error_empty_pin_input);
        type(screen, R.id.etPin, "2222");
        click(screen, R.id.btnContinue);
        // A four-digit PIN is not valid, while the six-digit one below passes the form.
        assertToast(R.string.error_valid_pin_input);

        // A wrong six-digit PIN opens the OTP dialog; the gateway refuses it only after the OTP is
        // submitted.
        type(screen, R.id.etPin, "999999");
        click(screen, R.id.btnContinue);
        Dialog otp = ShadowDialog.getLatestDialog();
        otp.findViewById(R.id.btnSubmit).performClick();
        // An empty OTP is caught in the dialog before any request is sent.
        assertToast(R.string.error_empty_otp_input);
        ((EditText) otp.findViewById(R.id.etOTP)).setText(lastTransaction().get("otp"));
        otp.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertAlert("The e-money PIN is incorrect.");
        // The balance stays at 1500.00, so the refused exchange charged nothing.
        assertEquals("1500.00", dealer("balanceUSD"));
    }

    @Test
    public void dealerWithoutEmoneyAccountSeesNoOffer() {
        Activity menu = menu(login("0971000003", "shop789"), R.string.sell_service_menu);
        // The whole offer row is hidden for a dealer without an e-money account.
        assertEquals(View.GONE, menu.findViewById(R.id.lnExchange).getVisibility());
    }

    /** Taps the offer and says yes to the exchange. */
    private Activity exchangeScreen(Activity menu) {
        click(menu, R.id.lnExchange);
        // The offer asks for a yes first; the exchange screen starts only after that answer.
        clickDialogButton(context.getString(R.string.yes));
        Activity screen = follow(menu);
        assertTrue(screen instanceof ExchangeEmoneyAccount);
        return screen;
    }
}
