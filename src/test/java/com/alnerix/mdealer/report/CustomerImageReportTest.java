package com.alnerix.mdealer.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.viewImage.ViewImage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class CustomerImageReportTest extends DrawerReportTest {
    @Test
    public void reportPagesTheDaysAndOpensARowsPhotos() {
        View report = drawer(R.string.screens_drawer_report);
        ListView list = report.findViewById(R.id.listView_report);
        assertEquals("Total: 3", text(report, R.id.tv_show_total));
        assertEquals("[971600003, 971600002, 971600001]", isdns(list).toString());
        click(report, R.id.tab_textView_yesterday);
        assertEquals("Total: 5", text(report, R.id.tv_show_total));
        click(report, R.id.tab_textView_thisMonth);
        assertEquals("Total: 24", text(report, R.id.tv_show_total));
        assertEquals(20, list.getCount());
        scrollToEnd(list);
        assertEquals(24, list.getCount());
        assertEquals("971600024", isdns(list).get(23));

        Activity main = (Activity) report.getContext();
        list.setSelection(0);
        list.layout(0, 0, 720, 1280);
        list.getChildAt(1).findViewById(R.id.textView_image).performClick();
        Activity photos = follow(main);
        assertTrue(photos instanceof ViewImage);
        assertEquals(2, ((ViewPager) photos.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void searchChecksNumberAndDatesThenShowsTheNumbersRows() {
        View report = drawer(R.string.screens_drawer_report);
        click(report, R.id.imageView_search);
        Activity search = follow((Activity) report.getContext());
        View notify = search.findViewById(R.id.textView_phoneNumber_notify);
        click(search, R.id.btn_search);
        assertEquals(View.VISIBLE, notify.getVisibility());
        type(search, R.id.editText_phone_number, "0201234");
        click(search, R.id.btn_search);
        assertEquals(context.getString(R.string.invalid_isdn), ((TextView) notify).getText().toString());
        type(search, R.id.editText_phone_number, "0971600007");
        click(search, R.id.btn_search);
        assertToast(R.string.error_choose_fromDate);
        ShadowDialog.getLatestDialog().dismiss();
        pick(search, R.id.textView_fromDate, 1);
        click(search, R.id.btn_search);
        assertToast(R.string.error_choose_toDate);
        ShadowDialog.getLatestDialog().dismiss();
        pick(search, R.id.textView_toDate, 0);
        click(search, R.id.btn_search);
        assertToast(R.string.confirm_fromDate_cannot_bigger_than_currentDate);
        pick(search, R.id.textView_fromDate, -31);
        pick(search, R.id.textView_toDate, 1);
        click(search, R.id.btn_search);
        assertToast(R.string.confirm_toDate_cannot_bigger_than_currentDate);
        pick(search, R.id.textView_toDate, -32);
        click(search, R.id.btn_search);
        assertToast(R.string.confirm_fromDate_cannot_bigger_than_toDate);
        pick(search, R.id.textView_toDate, 0);
        click(search, R.id.btn_search);
        assertToast(R.string.confirm_search_period);

        pick(search, R.id.textView_fromDate, -3);
        click(search, R.id.btn_search);
        assertAlert("Not found data!");
        pick(search, R.id.textView_toDate, -45);
        pick(search, R.id.textView_fromDate, -60);
        click(search, R.id.btn_search);
        assertAlert(context.getString(R.string.gw_report_no_data));
        pick(search, R.id.textView_fromDate, -20);
        pick(search, R.id.textView_toDate, 0);
        click(search, R.id.btn_search);
        assertTrue(search.isFinishing());
        resume((Activity) report.getContext());
        assertEquals("Total: 2", text(report, R.id.tv_show_total));
        assertEquals("[971600007, 971600007]", isdns(report.findViewById(R.id.listView_report)).toString());
    }

    private static List<String> isdns(ListView list) {
        List<String> isdns = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            isdns.add(((com.alnerix.mdealer.BO.CusImage) list.getAdapter().getItem(i)).getIsdn());
        }
        return isdns;
    }
}
