/*
 * Tests buying a nice number through the Buy number entries. It covers paging and digit search in
 * the store, the detail and confirm screens, and the success dialog and the balance it leaves. It
 * then checks that the number leaves the store and shows under My number and in the transaction
 * report. A second test covers a search with no match, and a number whose status changes to stock
 * between detail and confirmation; that purchase fails and charges nothing.
 */
package com.alnerix.mdealer.buyNumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.simStore.SimStoreActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class BuyNumberTest extends NiceNumberAppTest {
    @Test
    public void buyNiceNumber() {
        Activity store = open(R.string.buy_number_sim_store);
        // An empty search lists a first page of ten; scrolling to the end loads three more,
        // thirteen in all.
        RecyclerView all = search(store, "").findViewById(R.id.rc_buy_number);
        assertEquals(10, all.getAdapter().getItemCount());
        scrollDown(all);
        assertEquals(13, all.getAdapter().getItemCount());
        Activity list = search(store, "888");
        // Searching 888 returns exactly the two numbers holding those digits, in this order.
        assertEquals(Arrays.asList("0978888888", "0978668888"), rows(list.findViewById(R.id.rc_buy_number)));

        Activity detail = clickRow(list, R.id.rc_buy_number, "0978888888");
        assertEquals("Total: $89.10", text(detail, R.id.tv_total_amount));
        Activity confirm = confirm(detail);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("Number 0978888888 bought successfully", text(success, R.id.tv_title));
        assertEquals("$89.10 was paid from your balance. The number is now in your stock.", text(success, R.id.tv_content));
        // The starting 600.00 less the 89.10 total leaves 510.90.
        assertEquals("510.90", balance());
        success.findViewById(R.id.btn_continue).performClick();
        idle();
        // Continue starts the store screen; the second poll returning null shows that nothing else
        // was started.
        assertEquals(SimStoreActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // The bought number no longer matches the 888 search, so only the other number remains.
        assertEquals(Arrays.asList("0978668888"), rows(search(store, "888").findViewById(R.id.rc_buy_number)));
        // The number heads tab 0 of My number and is the second row, index 1, of tab 1 in the
        // transaction report.
        assertEquals("0978888888", rows(showTab(open(R.string.buy_number_my_number), 0)).get(0));
        assertEquals("0978888888", rows(showTab(open(R.string.buy_number_transaction_report), 1)).get(1));
    }

    @Test
    public void noMatchAndNumberSoldMeanwhile() {
        Activity store = open(R.string.buy_number_sim_store);
        search(store, "000");
        assertEquals("No number for sale matches your search.", toast());

        Activity detail = clickRow(search(store, "888"), R.id.rc_buy_number, "0978668888");
        // The number's row in the gateway state becomes stock after its detail opened, as if
        // another dealer had bought it in between.
        number("0978668888").put("status", "stock");
        confirm(detail);
        Dialog fail = ShadowDialog.getLatestDialog();
        assertEquals("Transaction failed", text(fail, R.id.tv_title));
        assertEquals("This number is no longer for sale.", text(fail, R.id.tv_content));
        assertEquals("Try again", text(fail, R.id.btn_continue));
        // The balance stays at its starting 600.00, so the failed purchase charged nothing.
        assertEquals("600.00", balance());
    }

    private Activity search(Activity store, String digits) {
        // The digits go into the first search field; an empty string searches without a filter.
        type(store, R.id.edt_first, digits);
        store.findViewById(R.id.btn_search).performClick();
        return follow(store);
    }

    /** Confirms the number's detail, then the purchase. */
    private Activity confirm(Activity detail) {
        detail.findViewById(R.id.btn_confirm).performClick();
        Activity confirm = follow(detail);
        confirm.findViewById(R.id.btn_confirm).performClick();
        // The confirm screen is returned only after idle, so callers can read the dialog that the
        // purchase opens.
        idle();
        return confirm;
    }
}
