package com.alnerix.mdealer.searchtransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.multiLevelAgentManagment.AgentAppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class SearchTransferTest extends AgentAppTest {
    @Test
    public void searchTabsWithPagingRefreshAndExport() throws Exception {
        Activity report = click(click(dashboard(), R.id.view_report), R.id.btn_transaction_report);
        assertTrue(report instanceof SearchTransferActivity);
        Fragment all = AllTransactionFragment.newInstance(), transfer = TransferTransactionFragment.newInstance(),
                reload = ReloadTransactionFragment.newInstance();
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        assertEquals("From " + day.format(LocalDate.now().minusDays(7)) + " to " + day.format(LocalDate.now()),
                text(all.getView(), R.id.tv_date_search));
        assertEquals(10, rows(all).size());
        assertEquals(List.of("Top-up 0977123456 $5", "Transfer Sok Dara 0971000001 $50", "Receive Lim Bopha 0971000004 $80"),
                rows(all).subList(0, 3));
        scrollDown(all);
        assertEquals(13, rows(all).size());
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) all).onRefresh();
        idle();
        assertEquals(10, rows(all).size());
        assertEquals(List.of("Transfer Sok Dara 0971000001 $50", "Receive Lim Bopha 0971000004 $80",
                "Transfer Lim Bopha 0971000004 $120"), rows(transfer));
        assertEquals(10, rows(reload).size());

        search(report, R.id.btnTransfer, R.id.spTypeTransaction, 0, "0971000001", "");
        assertEquals(List.of("Transfer Sok Dara 0971000001 $50"), rows(transfer));
        search(report, R.id.btnTransfer, 0, 0, "", "lim");
        assertEquals(List.of("Receive Lim Bopha 0971000004 $80", "Transfer Lim Bopha 0971000004 $120"), rows(transfer));
        report.findViewById(R.id.btn_search_transaction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lnFromDate).performClick();
        LocalDate from = LocalDate.now().minusDays(30);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        search(report, R.id.btnReload, R.id.spTypeReload, 1, "", "");
        assertEquals("From " + day.format(from) + " to " + day.format(LocalDate.now()), text(reload.getView(), R.id.tv_date_search));
        assertEquals(List.of("PIN code  $5", "PIN code 0977000004 $1", "PIN code  $2"), rows(reload));
        search(report, R.id.btnReload, 0, 0, "0886", "");
        assertEquals(List.of("Top-up 0886000005 $2", "Top-up 0886000006 $2", "Top-up 0886543210 $10"), rows(reload));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        all.getView().findViewById(R.id.btnShowExportTransfer).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.containerExportTransaction).getVisibility());
        report.findViewById(R.id.btnExport).performClick();
        idle();
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                view.getData().getLastPathSegment());
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals("Time,Type,Phone,Name,Amount,Amount after discount,Content", lines.get(0));
        assertEquals(14, lines.size());
    }

    /** Searches in the dialog: a radio, the type picked from its drop-down (when typeId is set), phone and name. */
    private static void search(Activity report, int radio, int typeId, int type, String phone, String name) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof DatePickerDialog || !dialog.isShowing()) {
            report.findViewById(R.id.btn_search_transaction).performClick();
            dialog = ShadowDialog.getLatestDialog();
        }
        ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        if (typeId != 0) {
            dialog.findViewById(typeId == R.id.spTypeTransaction ? R.id.view_click : R.id.view_reload_click).performClick();
            ListPopupWindow drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
            drop.getListView().measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
            drop.getListView().layout(0, 0, 600, drop.getListView().getMeasuredHeight());
            drop.performItemClick(type);
        }
        type(dialog.getWindow().getDecorView(), R.id.etPhoneNumber, phone);
        type(dialog.getWindow().getDecorView(), R.id.etNameDealer, name);
        dialog.findViewById(R.id.btnSearch).performClick();
        idle();
    }

    private static List<String> rows(Fragment tab) {
        List<String> rows = new ArrayList<>();
        for (View row : rows((RecyclerView) tab.getView().findViewById(R.id.list_transaction))) {
            String name = row.findViewById(R.id.tv_name) == null ? "" : text(row, R.id.tv_name) + " ";
            rows.add(text(row, R.id.tv_type) + " " + name + text(row, R.id.tv_phone) + " " + text(row, R.id.tv_amount));
        }
        return rows;
    }

    /** Scrolls the tab's list from its top to its end, as a finger would. */
    private static void scrollDown(Fragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.list_transaction);
        scrollTo(list, 0);
        list.scrollBy(0, list.computeVerticalScrollRange());
        idle();
    }
}
