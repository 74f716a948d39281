package com.alnerix.mdealer.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.multiLevelAgentManagment.AgentAppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TransferTest extends AgentAppTest {
    @Test
    public void transferToSubDealerFromTheListWithDiscountAndOtp() {
        Activity dashboard = dashboard();
        Activity list = click(dashboard, R.id.view_dealer_management);
        rows(list.findViewById(R.id.recycler_sub_dealer)).get(0).findViewById(R.id.image_option).performClick();
        Activity form = click(list, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.menu_transfer));
        assertEquals("0971000001", text(form, R.id.etReceiverPhone));
        type(form, R.id.etAmount, "250");
        type(form, R.id.etContent, "Stock");
        Activity detail = click(form, R.id.btnContinue);
        assertEquals("Name: Sok Dara", text(detail, R.id.tv_name));
        assertEquals("250 USD", text(detail, R.id.tv_amount));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.container_discount).getVisibility());
        assertEquals("2.50 USD", text(detail, R.id.tv_discount));

        detail.findViewById(R.id.btnContinue).performClick();
        assertEquals("Do you want to transfer to 0971000001?", dialogText(R.id.tv_content));
        clickInDialog(R.id.btn_yes);
        String otp = otp();
        pin(otp.charAt(0) == '9' ? "0" + otp.substring(1) : (char) (otp.charAt(0) + 1) + otp.substring(1));
        assertEquals(context.getString(R.string.transactions_failed), dialogText(R.id.tv_title));
        assertEquals("The OTP is incorrect.", dialogText(R.id.tv_content));
        clickInDialog(R.id.btn_yes);
        assertEquals("1500.00", balance(DEALER));

        detail.findViewById(R.id.btnContinue).performClick();
        clickInDialog(R.id.btn_yes);
        pin(otp());
        assertEquals(context.getString(R.string.text_successfully), dialogText(R.id.tv_title));
        assertEquals("You transferred 250 USD to 0971000001.", dialogText(R.id.tv_content));
        clickInDialog(R.id.btn_yes);
        assertTrue(detail.isFinishing());
        assertEquals("1252.50", balance(DEALER));
        assertEquals("500.00", balance("0971000001"));

        View last = rows(click(dashboard, R.id.view_transfer).findViewById(R.id.list_transaction)).get(0);
        assertEquals("Sok Dara 0971000001 250.00 USD", text(last, R.id.tv_name) + " " + text(last, R.id.tv_phone) + " "
                + text(last, R.id.tv_amount));
    }

    @Test
    public void transferFormRulesContactsAndRefusals() {
        Activity form = click(dashboard(), R.id.view_transfer);
        assertEquals(context.getString(R.string.error_empty_receiver_isdn_input), next(form));
        type(form, R.id.etReceiverPhone, "123");
        assertEquals(context.getString(R.string.error_empty_amount_input), next(form));
        type(form, R.id.etAmount, "350");
        assertEquals(context.getString(R.string.error_empty_content_input), next(form));
        type(form, R.id.etContent, "Stock");
        assertEquals(context.getString(R.string.error_valid_receiver_isdn_input), next(form));

        Activity contacts = click(form, R.id.ivContact);
        assertEquals(context.getString(R.string.title_contacts), text(contacts, R.id.label_title));
        rows(contacts.findViewById(R.id.recycler_contact)).get(1).performClick();
        contacts.findViewById(R.id.btn_done).performClick();
        shadowOf(form).receiveResult(contacts.getIntent(), shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("0971000004", text(form, R.id.etReceiverPhone));
        Activity detail = click(form, R.id.btnContinue);
        assertEquals("Name: Lim Bopha", text(detail, R.id.tv_name));
        detail.findViewById(R.id.btnContinue).performClick();
        clickInDialog(R.id.btn_yes);
        assertEquals("The amount is over the limit of 300.00 USD set for this sub-dealer.", dialogText(R.id.tv_content));

        type(form, R.id.etReceiverPhone, "0977123456");
        type(form, R.id.etAmount, "20");
        detail = click(form, R.id.btnContinue);
        assertEquals(View.GONE, detail.findViewById(R.id.tv_name).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.container_discount).getVisibility());
        detail.findViewById(R.id.btnContinue).performClick();
        clickInDialog(R.id.btn_yes);
        assertEquals("The receiver has no e-money account.", dialogText(R.id.tv_content));

        type(form, R.id.etReceiverPhone, "0971000003");
        detail = click(form, R.id.btnContinue);
        detail.findViewById(R.id.btnContinue).performClick();
        clickInDialog(R.id.btn_yes);
        assertEquals("You transferred 20 USD to 0971000003.", dialogText(R.id.tv_content));
        assertEquals("1480.00", balance(DEALER));
        assertEquals("100.00", balance("0971000003"));
    }

    private static String next(Activity form) {
        form.findViewById(R.id.btnContinue).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
