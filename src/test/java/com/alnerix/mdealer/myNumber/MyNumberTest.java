/*
 * Tests the My numbers screen: paging of the in-stock list, the second tab, selling a number into
 * another dealer's stock, and registering a number, which charges a fee and opens
 * SubscriberActivity. openMyNumbers sets myNumbers and inStock, which sell and register both use,
 * so it must run first in every test. Results are checked both on screen and in the gateway's
 * number records.
 */
package com.alnerix.mdealer.myNumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.buyNumber.NiceNumberAppTest;
import com.alnerix.mdealer.subscriber.SubscriberActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class MyNumberTest extends NiceNumberAppTest {
    private Activity myNumbers;
    private RecyclerView inStock;

    @Test
    public void myNumbersSellAndRegister() {
        openMyNumbers();
        // The first page holds 10 numbers, and scrolling down loads the rest, for 12 in total.
        assertEquals(10, inStock.getAdapter().getItemCount());
        scrollDown(inStock);
        assertEquals(12, inStock.getAdapter().getItemCount());
        assertEquals(Arrays.asList("0971111222", "0972229999"), rows(showTab(myNumbers, 1)));

        Activity confirm = sell("0975678910", "0971000002");
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Success", text(result, R.id.tv_title));
        assertEquals("The number 0975678910 is now in the stock of Chan Sophea (0971000002).", text(result, R.id.tv_content));
        // The stored record now names the buyer as the number's dealer.
        assertEquals("0971000002", number("0975678910").get("dealer"));
        result.findViewById(R.id.btn_continue).performClick();
        idle();
        assertEquals(MyNumberActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // Continue starts exactly one activity, My numbers, because a second poll finds nothing.
        assertNull(shadowOf(confirm).getNextStartedActivity());

        register("0979898989");
        Dialog fee = ShadowDialog.getLatestDialog();
        assertEquals("Registering 0979898989 costs a fee of $5, paid from your balance.", text(fee, R.id.tv_content));
        fee.findViewById(R.id.btn_continue).performClick();
        idle();
        // The balance reads 595.00 after the $5 registration fee.
        assertEquals("595.00", balance());
        Activity connect = follow(myNumbers);
        assertTrue(connect instanceof SubscriberActivity);
        EditText isdn = connect.findViewById(R.id.editText_phone_number);
        assertEquals("0979898989", isdn.getText().toString());
        // The number is carried into the connect form and locked against editing.
        assertFalse(isdn.isEnabled());
    }

    @Test
    public void sellNeedsADealerAndRegisterBranches() {
        openMyNumbers();
        // An empty buyer is refused with a toast, and no confirmation screen opens.
        sell("0975550000", "");
        assertEquals("The buyer number is not valid.", toast());
        Activity confirm = sell("0975550000", "0123456789");
        Dialog fail = ShadowDialog.getLatestDialog();
        assertEquals("Transaction failed", text(fail, R.id.tv_title));
        assertEquals("The buyer number is not a dealer's number.", text(fail, R.id.tv_content));
        fail.findViewById(R.id.btn_continue).performClick();
        // Continue on the failure dialog closes the confirmation.
        assertTrue(confirm.isFinishing());

        // Changing the stored dealer of this number makes the next register refuse it with an
        // alert.
        number("0975550000").put("dealer", "0971000002");
        register("0975550000");
        assertEquals("This number is not in your stock.", alert());
        register("0975678910");
        Activity connect = follow(myNumbers);
        assertEquals("0975678910", text(connect, R.id.editText_phone_number));
    }

    private void openMyNumbers() {
        myNumbers = open(R.string.buy_number_my_number);
        tabShown();
        // Tab 0 is the in-stock list that sell and register tap rows in.
        inStock = list(myNumbers, 0);
    }

    /** Sells the number from the in-stock tab to the buyer; returns the confirmation screen (the form when refused). */
    private Activity sell(String isdn, String buyer) {
        row(inStock, isdn).performClick();
        // Selecting a row shows the button bar holding Sell and Register.
        assertEquals(View.VISIBLE, myNumbers.findViewById(R.id.fl_button).getVisibility());
        myNumbers.findViewById(R.id.btn_sell).performClick();
        Activity sell = follow(myNumbers);
        type(sell, R.id.edt_dealer_number, buyer);
        sell.findViewById(R.id.btn_submit).performClick();
        Activity confirm = follow(sell);
        // On refusal no new screen opens, so follow returns the form itself and there is nothing
        // to confirm.
        if (confirm != sell) {
            confirm.findViewById(R.id.btn_confirm).performClick();
            idle();
        }
        return confirm;
    }

    private void register(String isdn) {
        row(inStock, isdn).performClick();
        // The resulting fee dialog, alert or next screen is left for the caller to check.
        myNumbers.findViewById(R.id.btn_register).performClick();
        idle();
    }
}
