/*
 * Registers a SIM to a customer the gateway already holds. Step one by number opens the ID check
 * fragment, the check finds the customer, and the confirm step shows the stored details for
 * editing before submit. Afterwards the gateway tables are read back to prove that the SIM row
 * points to the customer and that the customer row holds the edited fields.
 */
package com.alnerix.mdealer.registerSubStep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.registerSub.RegisterTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class ExistingCustomerTest extends RegisterTest {
    @Test
    public void customerFoundCorrectedAndRegistered() {
        // Logged in as 0971000001, step one with only a number leads to RegisterSubCheckFragment.
        Activity register = registerSim("0971000001", "agent123");
        click(register, R.id.linear_inputIsdn);
        type(register, R.id.editText_inputIsdn, "0971500011");
        click(register, R.id.btn_next);
        assertTrue(step(register) instanceof RegisterSubCheckFragment);
        // Checking with the fields empty shows the date-of-birth notice.
        click(register, R.id.check_id_btn_check);
        assertEquals(View.VISIBLE, register.findViewById(R.id.textView_dob_notify).getVisibility());
        // The ID 999999999 is unknown to the gateway, while 010203040 finds SOK DARA, whose stored
        // values fill the confirm step.
        type(register, R.id.check_id_edt_id_number, "999999999");
        click(register, R.id.check_id_btn_check);
        assertDialog(R.string.gw_register_customer_not_found);
        type(register, R.id.check_id_edt_id_number, "010203040");
        click(register, R.id.check_id_btn_check);

        assertTrue(step(register) instanceof RegisterSubStepConfirm);
        assertEquals("SOK DARA|010203040|05/03/1990|Phnom Penh", text(register, R.id.editText_full_name) + "|"
                + text(register, R.id.editText_id_number) + "|" + text(register, R.id.textView_dob) + "|"
                + text(register, R.id.textView_province));
        assertTrue(((CheckBox) register.findViewById(R.id.checkBox_male)).isChecked());
        type(register, R.id.editText_full_name, "SOK DARA VY");
        // Name, sex and province are corrected. Row 1 of the province dialog is Battambang, which
        // is stored as BTB.
        click(register, R.id.checkBox_female);
        click(register, R.id.textView_province);
        ListView provinces = ShadowDialog.getLatestDialog().findViewById(R.id.listView_province);
        provinces.performItemClick(null, 1, 1);
        assertEquals("Battambang", text(register, R.id.textView_province));
        click(register, R.id.btn_submit);
        clickDialogButton(context.getString(R.string.yes));
        assertDialog(R.string.gw_register_success);
        clickDialogButton(context.getString(R.string.ok));
        assertTrue(follow(register) instanceof MainActivity);
        // The SIM row for 0971500011 carries custId 1001. The customer row with that id holds the
        // new name, "F" for female and the province code.
        assertEquals("1001", gateway.state.find("register_sim", "isdn", "0971500011").get("custId"));
        Map<String, String> customer = gateway.state.find("register_customer", "custId", "1001");
        assertEquals("SOK DARA VY|F|BTB", customer.get("name") + "|" + customer.get("sex") + "|" + customer.get("province"));
    }
}
