package com.alnerix.mdealer.BonusScore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.ScanSim.ScanSimAppTest;
import com.alnerix.mdealer.slidingmenu.model.NavDrawerItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Loyalty points of 0971000002 (320 points from last year; one point per SIM scanned into its stock). */
public class BonusScoreTest extends ScanSimAppTest {
    @Test
    public void loyaltyPointsFromTheDrawer() {
        Activity main = login(DEALER, "dealer456");
        System.out.println("FIN-login " + main.isFinishing());
        View bonus = drawer(main, R.string.screens_drawer_bonus_score);
        assertEquals("[4G SIM 2, Prepaid SIM 1]", rows(bonus).toString());
        assertEquals("3", text(bonus, R.id.tvTotalStockSerial));
        assertEquals("Remaining from last year: 320 (Gold)", text(bonus, R.id.tvExistLastYear) + " " + text(bonus, R.id.tvRankLastYear));
        int thisYear = Integer.parseInt(text(bonus, R.id.tvScoreThisYear).replace("Score this year: ", ""));
        assertEquals("Total: " + (320 + thisYear), text(bonus, R.id.tvTotalScore));
        assertEquals(View.VISIBLE, bonus.findViewById(R.id.ivRankThisYear).getVisibility());

        bonus.findViewById(R.id.tab_30days_ago).performClick();
        idle();
        assertEquals("[4G SIM 3, Prepaid SIM 2, Tourist SIM kit 1]", rows(bonus).toString());
        assertEquals("6", text(bonus, R.id.tvTotalStockSerial));

        System.out.println("FIN-before-search " + main.isFinishing());
        View search = click(main, bonus, R.id.btnSearch);
        System.out.println("FIN-search " + main.isFinishing());
        assertEquals(day(-30), text(search, R.id.tvFromDate));
        search(search, day(1), day(0));
        assertEquals(context.getString(R.string.confirm_fromDate_cannot_bigger_than_currentDate), ShadowToast.getTextOfLatestToast());
        search(search, day(-40), day(0));
        assertEquals(context.getString(R.string.confirm_search_period), ShadowToast.getTextOfLatestToast());
        search(search, day(-30), day(-25));
        assertEquals("Not found data!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        search(search, day(-15), day(0));
        System.out.println("BEFORE open=" + ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.list_slidermenu)) + " cb=" + ((MainActivity) main).getOnBackPressedDispatcher().hasEnabledCallbacks() + " saved=" + com.alnerix.mdealer.common.SharedData.getInstance().savedBack);
        System.out.println("AB " + main.getActionBar() + " finishing=" + main.isFinishing());
        main.onBackPressed();
        System.out.println("AB2 finishing=" + main.isFinishing());
        System.out.println("POP " + main.getFragmentManager().popBackStackImmediate());
        System.out.println("AFTER BACK " + main.getFragmentManager().findFragmentById(R.id.frame_container) + main.getFragmentManager().getBackStackEntryCount()+ " state " + main.getFragmentManager().isStateSaved());
        System.out.println("TOTAL " + text(bonus, R.id.tvTotalStockSerial) + " " + rows(bonus));
        System.out.println("DLG " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " TOAST " + ShadowToast.getTextOfLatestToast() + " " + ShadowToast.shownToastCount());
        System.out.println("FRAG " + main.getFragmentManager().findFragmentById(R.id.frame_container) + " open=" + ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.list_slidermenu)) + " " + main.getFragmentManager().getBackStackEntryCount());
        assertEquals(bonus, content(main));
        assertEquals("[4G SIM 3, Prepaid SIM 2]", rows(bonus).toString());
        assertEquals("5", text(bonus, R.id.tvTotalStockSerial));

        View detail = click(main, rows(bonus.findViewById(R.id.listView_report_bonus_score)).get(0), R.id.btnDetail);
        assertEquals("3", text(detail, R.id.tvTotal));
        List<View> sims = rows(detail.findViewById(R.id.rcScanSimDetail));
        assertEquals("8985506100000000102 " + day(0), text(sims.get(1), R.id.tvSerial) + " " + text(sims.get(1), R.id.tvActiveDate));
        assertEquals("8985506100000000104 " + day(-1), text(sims.get(0), R.id.tvSerial) + " " + text(sims.get(0), R.id.tvActiveDate));
        assertTrue(text(sims.get(0), R.id.tvScanDate).startsWith(day(-2)));
    }

    /** Opens the drawer item with this title; returns the screen shown in the frame. */
    private View drawer(Activity main, int title) {
        ((MainActivity) main).openSlider();
        ListView list = main.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (context.getString(title).equals(((NavDrawerItem) list.getAdapter().getItem(i)).getTitle())) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return content(main);
            }
        }
        throw new AssertionError("no drawer item " + context.getString(title));
    }

    private static View click(Activity main, View screen, int id) {
        screen.findViewById(id).performClick();
        idle();
        return content(main);
    }

    private static void search(View search, String from, String to) {
        ((TextView) search.findViewById(R.id.tvFromDate)).setText(from);
        ((TextView) search.findViewById(R.id.tvToDate)).setText(to);
        search.findViewById(R.id.btnSearch).performClick();
        idle();
    }

    private static View content(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /** The rows of the points list as "model score". */
    private static List<String> rows(View bonus) {
        List<String> rows = new java.util.ArrayList<>();
        for (View row : rows(bonus.findViewById(R.id.listView_report_bonus_score))) {
            rows.add(text(row, R.id.tvType) + " " + text(row, R.id.tvBonusScore));
        }
        return rows;
    }
}
