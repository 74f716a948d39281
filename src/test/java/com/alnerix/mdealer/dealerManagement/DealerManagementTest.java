package com.alnerix.mdealer.dealerManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.dealerManagement.addDealer.AddDealerActivity;
import com.alnerix.mdealer.dealerManagement.searchContact.SearchContactActivity;
import com.alnerix.mdealer.multiLevelAgentManagment.AgentAppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class DealerManagementTest extends AgentAppTest {
    @Test
    public void addEditAndRemoveSubDealer() throws Exception {
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(List.of(Phone.DISPLAY_NAME, Phone.NUMBER));
        contacts.setResults(new Object[][]{{"Dara Pich", "+855 97 100 0003"}, {"Mom", "012 345 678"}});
        shadowOf(context.getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        Activity list = click(dashboard(), R.id.view_dealer_management);
        assertEquals(List.of("Sok Dara 0971000001 $500", "Lim Bopha 0971000004 $300"), subDealers(list));

        Activity form = click(list, R.id.btn_add);
        Activity picker = click(form, R.id.image_add_contact);
        assertTrue(picker instanceof SearchContactActivity);
        type(picker, R.id.edit_search, "dara");
        Thread.sleep(400);
        idle();
        List<View> found = rows(picker.findViewById(R.id.recycler_contact));
        assertEquals(1, found.size());
        found.get(0).performClick();
        picker.findViewById(R.id.btn_done).performClick();
        returnResult(form, picker);
        assertEquals("Dara Pich", text(form, R.id.edit_dealer_name));
        assertEquals("0971000003", text(form, R.id.edit_phone_number));
        type(form, R.id.edit_limited_amount, "150");
        form.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("Sub-dealer Dara Pich (0971000003) has been added.", ShadowToast.getTextOfLatestToast());
        returnResult(list, form);
        assertEquals(List.of("Sok Dara 0971000001 $500", "Lim Bopha 0971000004 $300", "Dara Pich 0971000003 $150"),
                subDealers(list));

        form = menu(list, 2, R.id.menu_edit);
        assertTrue(form instanceof AddDealerActivity);
        assertFalse(form.findViewById(R.id.edit_phone_number).isEnabled());
        assertEquals("$150.00", text(form, R.id.edit_limited_amount));
        type(form, R.id.edit_dealer_name, "Pich Dara");
        type(form, R.id.edit_limited_amount, "250");
        form.findViewById(R.id.btn_submit).performClick();
        idle();
        returnResult(list, form);
        assertEquals("Pich Dara 0971000003 $250", subDealers(list).get(2));

        menu(list, 0, R.id.menu_remove);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        idle();
        assertEquals("Sub-dealer Sok Dara (0971000001) has been removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Lim Bopha 0971000004 $300", "Pich Dara 0971000003 $250"), subDealers(list));
    }

    @Test
    public void subDealerFormShowsEachValidationAndRefusal() {
        Activity list = click(dashboard("0971000001", "agent123"), R.id.view_dealer_management);
        assertEquals(context.getString(R.string.error_data_not_found), ShadowToast.getTextOfLatestToast());
        Activity form = click(list, R.id.btn_add);
        assertEquals(context.getString(R.string.invalid_dealer_name), submit(form));
        type(form, R.id.edit_dealer_name, "Chan Sophea");
        assertEquals(context.getString(R.string.invalid_phone_number), submit(form));
        type(form, R.id.edit_phone_number, "0971000001");
        assertEquals(context.getString(R.string.invalid_limted_amount), submit(form));
        type(form, R.id.edit_limited_amount, "100");
        assertEquals("This is your own account.", submit(form));
        type(form, R.id.edit_phone_number, "123");
        assertEquals("The phone number is not a mobile number.", submit(form));
        type(form, R.id.edit_phone_number, "0971000002");
        assertEquals("Sub-dealer Chan Sophea (0971000002) has been added.", submit(form));
        returnResult(list, form);
        form = click(list, R.id.btn_add);
        type(form, R.id.edit_dealer_name, "Sophea");
        type(form, R.id.edit_phone_number, "971000002");
        type(form, R.id.edit_limited_amount, "50");
        assertEquals("This phone number is already one of your sub-dealers.", submit(form));
        assertFalse(form.isFinishing());
        assertEquals(List.of("Chan Sophea 0971000002 $100"), subDealers(list));
    }

    private static String submit(Activity form) {
        form.findViewById(R.id.btn_submit).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the row's option menu and clicks the item; returns the screen that opens. */
    private Activity menu(Activity list, int row, int item) {
        rows(list.findViewById(R.id.recycler_sub_dealer)).get(row).findViewById(R.id.image_option).performClick();
        return click(list, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }

    /** Hands the result of the finished screen back to the one that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    private static List<String> subDealers(Activity list) {
        List<String> rows = new ArrayList<>();
        for (View row : rows((RecyclerView) list.findViewById(R.id.recycler_sub_dealer))) {
            rows.add(text(row, R.id.text_name) + " " + text(row, R.id.text_phone) + " " + text(row, R.id.text_limited_amount));
        }
        return rows;
    }
}
