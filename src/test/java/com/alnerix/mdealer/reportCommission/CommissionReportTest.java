/*
 * Checks the commission report's totals and per-type rows for each period, in the language chosen,
 * along with the search screen's date checks. totals joins the count and amount views. rows builds
 * each adapter row with getView and joins its type, count and amount, so every row is read whether
 * it is on screen or not.
 */
package com.alnerix.mdealer.reportCommission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.report.ReportScreensTest;
import com.alnerix.mdealer.writeFile.SetupLanguage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CommissionReportTest extends ReportScreensTest {
    @Test
    public void reportTotalsThePeriodsInTheChosenLanguage() {
        View report = drawer(R.string.screens_drawer_report_commission);
        // The totals are the sums of the rows: 5+3=8 and 0.75+1.50=2.25. Type names are in Khmer
        // until SetupLanguage writes "en".
        assertEquals("8 2.25$", totals(report));
        assertEquals("[ការលក់កាតបញ្ចូលលុយ 5 0.75$, ការធ្វើឱ្យស៊ីមថ្មីដំណើរការ 3 1.50$]", rows(report).toString());
        click(report, R.id.tab_textView_yesterday_commission);
        assertEquals("3 1.40$", totals(report));
        // The language is written between tabs, and the tab loaded next uses English names. Its
        // rows sum to 1+1+5+9=16 and 0.30+0.40+0.75+4.50=5.95.
        new SetupLanguage().writeToFile(context, "en");
        click(report, R.id.tab_textView_thisMonth_commission);
        assertEquals("16 5.95$", totals(report));
        assertEquals("[Other 1 0.30$, E-money cash-in 1 0.40$, Top-up sale 5 0.75$, New SIM activation 9 4.50$]",
                rows(report).toString());
    }

    @Test
    public void searchChecksTheDatesThenShowsThePeriod() {
        View report = drawer(R.string.screens_drawer_report_commission);
        click(report, R.id.imageView_search_commission);
        Activity search = follow((Activity) report.getContext());
        // From -12 is after to -13. From -44 to -13 is refused as too long. From -30 to -20 has no
        // data, and to -10 then finds rows and finishes the search.
        clickSays(search, R.id.btn_search_commission, R.string.error_choose_fromDate);
        pick(search, R.id.textView_fromDate_commission, -12);
        clickSays(search, R.id.btn_search_commission, R.string.error_choose_toDate);
        pick(search, R.id.textView_toDate_commission, -13);
        clickSays(search, R.id.btn_search_commission, R.string.confirm_fromDate_cannot_bigger_than_toDate);
        pick(search, R.id.textView_fromDate_commission, -44);
        clickSays(search, R.id.btn_search_commission, R.string.confirm_search_period);
        pick(search, R.id.textView_fromDate_commission, -30);
        pick(search, R.id.textView_toDate_commission, -20);
        clickAlerts(search, R.id.btn_search_commission, context.getString(R.string.gw_report_no_data));

        pick(search, R.id.textView_toDate_commission, -10);
        click(search, R.id.btn_search_commission);
        assertTrue(search.isFinishing());
        resume((Activity) report.getContext());
        // The sums are again those of the rows: 1+4=5 and 0.30+2.00=2.30.
        assertEquals("5 2.30$", totals(report));
        assertEquals("[Other 1 0.30$, ការធ្វើឱ្យស៊ីមថ្មីដំណើរការ 4 2.00$]", rows(report).toString());
    }

    private static String totals(View report) {
        return text(report, R.id.tv_tottal_sub_commission) + " " + text(report, R.id.tv_tottal_commission);
    }

    private static List<String> rows(View report) {
        ListView list = report.findViewById(R.id.listView_report_commission);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row view each time, so no recycled row is
            // read twice.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.textView_type_comission) + " " + text(row, R.id.textView_sub_comission) + " "
                    + text(row, R.id.textView_commission));
        }
        return rows;
    }
}
