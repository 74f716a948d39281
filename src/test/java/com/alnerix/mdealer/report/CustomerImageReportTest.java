/*
 * Checks the customer image report reached from the drawer. It covers the period tabs and totals,
 * the paging of a long month, opening a row's photos, and the search screen's checks. isdns reads
 * each number from the adapter and not from laid-out views, so rows off screen count too.
 */
package com.alnerix.mdealer.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.alnerix.mdealer.BO.CusImage;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.viewImage.ViewImage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class CustomerImageReportTest extends ReportScreensTest {
    @Test
    public void reportPagesThePeriodsAndOpensARowsPhotos() {
        View report = drawer(R.string.screens_drawer_report);
        ListView list = report.findViewById(R.id.listView_report);
        // The first tab lists three rows, with the numbers in descending order.
        assertEquals("Total: 3 [971600003, 971600002, 971600001]", text(report, R.id.tv_show_total) + " " + isdns(list));
        click(report, R.id.tab_textView_yesterday);
        assertEquals("Total: 2", text(report, R.id.tv_show_total));
        click(report, R.id.tab_textView_thisMonth);
        // This month totals 24 rows, but the first load holds 20. Scrolling to the end loads the
        // other 4, so row index 23 is 971600024.
        assertEquals("Total: 24 20", text(report, R.id.tv_show_total) + " " + list.getCount());
        scrollToEnd(list);
        assertEquals("24 971600024", list.getCount() + " " + isdns(list).get(23));

        list.setSelection(0);
        // Back at the top and laid out 1280 high, child 1 is the second row. Its image link opens
        // ViewImage with two photos.
        laidOut(list, 1280).getChildAt(1).findViewById(R.id.textView_image).performClick();
        Activity photos = follow((Activity) report.getContext());
        assertTrue(photos instanceof ViewImage);
        assertEquals(2, ((ViewPager) photos.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void searchChecksNumberAndDatesThenShowsTheNumbersRows() {
        View report = drawer(R.string.screens_drawer_report);
        click(report, R.id.imageView_search);
        Activity search = follow((Activity) report.getContext());
        View notify = search.findViewById(R.id.textView_phoneNumber_notify);
        // The checks come in order: empty number, invalid "0201234", missing from-date, and
        // missing to-date. Then from +1 is after today, to +1 is after today, from -31 is after to
        // -32, and -31 to 0 is refused as too long a period.
        click(search, R.id.btn_search);
        assertEquals(View.VISIBLE, notify.getVisibility());
        type(search, R.id.editText_phone_number, "0201234");
        click(search, R.id.btn_search);
        assertEquals(context.getString(R.string.invalid_isdn), text(notify, notify.getId()));
        type(search, R.id.editText_phone_number, "0971600007");
        clickSays(search, R.id.btn_search, R.string.error_choose_fromDate);
        ShadowDialog.getLatestDialog().dismiss();
        pick(search, R.id.textView_fromDate, 1);
        clickSays(search, R.id.btn_search, R.string.error_choose_toDate);
        ShadowDialog.getLatestDialog().dismiss();
        pick(search, R.id.textView_toDate, 0);
        clickSays(search, R.id.btn_search, R.string.confirm_fromDate_cannot_bigger_than_currentDate);
        pick(search, R.id.textView_fromDate, -31);
        pick(search, R.id.textView_toDate, 1);
        clickSays(search, R.id.btn_search, R.string.confirm_toDate_cannot_bigger_than_currentDate);
        pick(search, R.id.textView_toDate, -32);
        clickSays(search, R.id.btn_search, R.string.confirm_fromDate_cannot_bigger_than_toDate);
        pick(search, R.id.textView_toDate, 0);
        clickSays(search, R.id.btn_search, R.string.confirm_search_period);

        pick(search, R.id.textView_fromDate, -3);
        // From -3 to today gets "Not found data!", while -60 to -45 gets the gateway's
        // gw_report_no_data.
        clickAlerts(search, R.id.btn_search, "Not found data!");
        pick(search, R.id.textView_toDate, -45);
        pick(search, R.id.textView_fromDate, -60);
        clickAlerts(search, R.id.btn_search, context.getString(R.string.gw_report_no_data));
        pick(search, R.id.textView_fromDate, -20);
        pick(search, R.id.textView_toDate, 0);
        // From -20 to today finds rows, so the search finishes. resume plays the report's return
        // to the front, and it then shows 0971600007's two rows.
        click(search, R.id.btn_search);
        assertTrue(search.isFinishing());
        resume((Activity) report.getContext());
        assertEquals("Total: 2 [971600007, 971600007]", text(report, R.id.tv_show_total) + " "
                + isdns(report.findViewById(R.id.listView_report)));
    }

    @Test
    public void anEmptyReportCanBeScrolled() {
        // With cust_image emptied, scrollToEnd calls setSelection(-1) on an empty list. The test
        // proves this and the idle scroll do not fail and the count stays 0.
        gateway.state.rows("cust_image").clear();
        ListView list = drawer(R.string.screens_drawer_report).findViewById(R.id.listView_report);
        scrollToEnd(list);
        assertEquals(0, list.getCount());
    }

    private static List<String> isdns(ListView list) {
        List<String> isdns = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            isdns.add(((CusImage) list.getAdapter().getItem(i)).getIsdn());
        }
        return isdns;
    }
}
