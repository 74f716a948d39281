package com.alnerix.mdealer.reload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.multiLevelAgentManagment.AgentAppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class ReloadTest extends AgentAppTest {
    @Test
    public void topUpAndPinCodeSalesWithDiscountOtpAndHistory() {
        Activity reload = click(dashboard(), R.id.view_reload);
        Activity topUp = click(reload, R.id.view_top_up);
        assertEquals(List.of("0977123456 5.00 USD", "0977000001 1.00 USD", "0977000003 1.00 USD", "0977000002 2.00 USD",
                "0977000001 1.00 USD"), history(topUp));
        type(topUp, R.id.edit_phone_number, "0977123456");
        tile(topUp, 2);
        assertEquals("$5", text(topUp, R.id.edit_amount));
        topUp.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals(View.VISIBLE, topUp.findViewById(R.id.container_discount).getVisibility());
        assertEquals("5 USD", text(topUp, R.id.text_amount_discount));
        assertEquals("0.10 USD", text(topUp, R.id.text_discount));
        topUp.findViewById(R.id.btn_submit).performClick();
        assertEquals("Do you want to top up 0977123456?", dialogText(R.id.tv_content));
        clickInDialog(R.id.btn_yes);
        assertEquals("You topped up $5 to 0977123456.", dialogText(R.id.text_mess));
        clickInDialog(R.id.btn_continue);
        assertEquals(View.VISIBLE, topUp.findViewById(R.id.view_input).getVisibility());
        assertEquals("", text(topUp, R.id.edit_phone_number));
        assertEquals("1495.10", balance(DEALER));
        assertEquals("0977123456 5.00 USD", history(click(reload, R.id.view_top_up)).get(0));

        Activity pinCode = click(reload, R.id.view_pin_code);
        assertEquals(View.GONE, pinCode.findViewById(R.id.edit_amount).getVisibility());
        assertEquals(View.GONE, pinCode.findViewById(R.id.container_transaction_history).getVisibility());
        tile(pinCode, 3);
        pinCode.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals("0.30 USD", text(pinCode, R.id.text_discount));
        pinCode.findViewById(R.id.btn_submit).performClick();
        clickInDialog(R.id.btn_yes);
        assertEquals("You bought a PIN code of $10.", dialogText(R.id.text_mess));
        clickInDialog(R.id.image_share);
        Intent share = shadowOf(pinCode).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(lastSale().get("pincode"), share.getStringExtra(Intent.EXTRA_TEXT));
        clickInDialog(R.id.btn_continue);

        type(pinCode, R.id.edit_phone_number, "0886543210");
        tile(pinCode, 5);
        pinCode.findViewById(R.id.btn_next).performClick();
        idle();
        pinCode.findViewById(R.id.btn_submit).performClick();
        clickInDialog(R.id.btn_yes);
        pin(otp());
        assertEquals("You bought a PIN code of $50 and sent it to 0886543210.", dialogText(R.id.text_mess));
        assertEquals("0886543210", lastSale().get("targetIsdn"));
        assertEquals("1436.90", balance(DEALER));
    }

    @Test
    public void topUpValidationsAndRefusals() {
        Activity topUp = click(click(dashboard(), R.id.view_reload), R.id.view_top_up);
        topUp.findViewById(R.id.btn_next).performClick();
        assertEquals(context.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());
        type(topUp, R.id.edit_phone_number, "123");
        topUp.findViewById(R.id.btn_next).performClick();
        assertEquals(context.getString(R.string.invalid_amount), ShadowToast.getTextOfLatestToast());
        type(topUp, R.id.edit_amount, "20");
        topUp.findViewById(R.id.btn_next).performClick();
        idle();
        topUp.findViewById(R.id.btn_submit).performClick();
        clickInDialog(R.id.btn_yes);
        assertEquals("The receiver number is not a mobile number.", dialogText(R.id.text_mess));
        clickInDialog(R.id.btn_try_again);

        topUp.findViewById(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, topUp.findViewById(R.id.view_input).getVisibility());
        type(topUp, R.id.edit_phone_number, "0977123456");
        type(topUp, R.id.edit_amount, "2000");
        topUp.findViewById(R.id.btn_next).performClick();
        idle();
        topUp.findViewById(R.id.btn_submit).performClick();
        clickInDialog(R.id.btn_yes);
        assertEquals("Your e-money balance is not enough for this transaction.", dialogText(R.id.text_mess));
        assertEquals("1500.00", balance(DEALER));
    }

    private static void tile(Activity screen, int index) {
        rows(screen.findViewById(R.id.recycler_choose_amount)).get(index).performClick();
    }

    private static List<String> history(Activity screen) {
        return rows(screen.findViewById(R.id.list_transaction)).stream()
                .map(row -> text(row, R.id.tv_name) + " " + text(row, R.id.tv_amount)).toList();
    }

    private Map<String, String> lastSale() {
        List<Map<String, String>> sales = gateway.state.rows("digitalTrans");
        return sales.get(sales.size() - 1);
    }
}
