/*
 * Checks the nice-number transaction report through the helpers of NiceNumberAppTest: the lists on
 * its three tabs, paging, row expansion, and the search dialog with number, transaction type and
 * start date. Each search goes through a newly opened dialog taken from ShadowDialog, and the
 * lists read after it show only the matching rows.
 */
package com.alnerix.mdealer.transactionReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.buyNumber.NiceNumberAppTest;
import com.alnerix.mdealer.views.MaterialSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;

public class TransactionReportTest extends NiceNumberAppTest {
    @Test
    public void lastSevenDaysAndSearch() {
        Activity report = open(R.string.buy_number_transaction_report);
        tabShown();
        RecyclerView sell = list(report, 0);
        // The sell tab holds an empty first entry and one number, and its date row reads 7 days
        // ago.
        assertEquals(Arrays.asList("", "0978000888"), rows(sell));
        assertEquals("7 days ago", texts(row(sell, "7 days ago")).get(0));
        // Expanding the number's row adds the buyer name, the dealer number and the content.
        row(sell, "0978000888").findViewById(R.id.iv_expand).performClick();
        assertTrue(texts(row(sell, "0978000888")).containsAll(Arrays.asList("Chan Sophea", "Dealer number: 0971000002",
                "Content: For the shop in Phnom Penh")));
        RecyclerView buy = showTab(report, 1);
        // The buy tab shows 11 rows and 13 after scrolling down, with 0886868686 last.
        assertEquals(11, buy.getAdapter().getItemCount());
        scrollDown(buy);
        assertEquals(13, buy.getAdapter().getItemCount());
        assertEquals("0886868686", rows(buy).get(12));
        // Searching for 5555 leaves the buy tab empty; the list is scrolled back to the top before
        // it is read.
        report.findViewById(R.id.btn_search).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_number)).setText("5555");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_search).performClick();
        buy.scrollBy(0, -10000);
        assertEquals(Arrays.asList(), rows(buy));
        // The third tab holds two numbers after its empty first entry.
        assertEquals(Arrays.asList("", "0971111222", "0972229999"), rows(showTab(report, 2)));

        report.findViewById(R.id.btn_search).performClick();
        // The second search sets transaction type index 1, a start date 30 days back and the
        // number 1111. The buy tab then shows 0971111222 under a 30 days ago row.
        Dialog search = ShadowDialog.getLatestDialog();
        ((MaterialSpinner) search.findViewById(R.id.sp_transaction_type)).setSelectedIndex(1);
        search.findViewById(R.id.tv_from).performClick();
        idle();
        pickDate(LocalDate.now().minusDays(30));
        ((EditText) search.findViewById(R.id.edt_number)).setText("1111");
        search.findViewById(R.id.btn_search).performClick();
        tabShown();
        assertEquals(Arrays.asList("", "0971111222"), rows(buy));
        assertEquals("30 days ago", texts(row(buy, "30 days ago")).get(0));
    }
}
