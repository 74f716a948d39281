package com.alnerix.mdealer.multiLevelAgentManagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.searchtransaction.AllTransactionFragment;
import com.alnerix.mdealer.searchtransaction.ReloadTransactionFragment;
import com.alnerix.mdealer.searchtransaction.TransferTransactionFragment;
import com.alnerix.mdealer.searchtransaction.searchSumaryTransaction.SummaryReloadFragment;
import com.alnerix.mdealer.searchtransaction.searchSumaryTransaction.SummaryTransferFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The agent jobs, each from the app's start: login as a dealer, Home's "Multi-level agent management", its screens. */
public class AgentJobsTest extends AppTest {
    private static final String DEALER = "0971000002";

    @Test
    public void dashboardShowsBalanceAndFiguresOfEachPeriod() {
        Activity screen = dashboard();
        assertEquals("097 100 0002", text(screen, R.id.text_phone_number));
        assertEquals(List.of("Transfer 1 times $50", "Top-up 1 times $5", "Receive 0 times $0", "PIN code 0 times $0"),
                lines(screen, R.id.recycler_dealer_info));
        ((Spinner) screen.findViewById(R.id.spinner_filter)).setSelection(1);
        idle();
        assertEquals(List.of("Transfer 2 times $170", "Top-up 8 times $15", "Receive 1 times $80", "PIN code 2 times $6"),
                lines(screen, R.id.recycler_dealer_info));
        ((Spinner) screen.findViewById(R.id.spinner_filter)).setSelection(2);
        idle();
        assertEquals(List.of("Transfer 2 times $170", "Top-up 9 times $25", "Receive 1 times $80", "PIN code 3 times $8"),
                lines(screen, R.id.recycler_dealer_info));
        assertEquals("******", text(screen, R.id.text_amount));
        screen.findViewById(R.id.btn_visible).performClick();
        assertEquals("1,500", text(screen, R.id.text_amount));
        screen.findViewById(R.id.btn_visible).performClick();
        assertEquals("******", text(screen, R.id.text_amount));
    }

    @Test
    public void subDealersAddedFromContactsEditedAndRemoved() throws Exception {
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(List.of(Phone.DISPLAY_NAME, Phone.NUMBER));
        contacts.setResults(new Object[][]{{"Dara Pich", "+855 97 100 0003"}, {"Mom", "012 345 678"}});
        shadowOf(context.getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity list = click(dashboard(), R.id.view_dealer_management);
        assertEquals(List.of("Sok Dara 0971000001 $500", "Lim Bopha 0971000004 $300"), lines(list, R.id.recycler_sub_dealer));

        Activity form = click(list, R.id.btn_add);
        Activity picker = click(form, R.id.image_add_contact);
        type(picker, R.id.edit_search, "dara");
        Thread.sleep(400);
        idle();
        row(picker, R.id.recycler_contact, "Dara Pich").performClick();
        picker.findViewById(R.id.btn_done).performClick();
        returnResult(form, picker);
        assertEquals("Dara Pich 0971000003", text(form, R.id.edit_dealer_name) + " " + text(form, R.id.edit_phone_number));
        type(form, R.id.edit_limited_amount, "150");
        assertEquals("Sub-dealer Dara Pich (0971000003) has been added.", submit(form));
        returnResult(list, form);
        assertEquals("Dara Pich 0971000003 $150", lines(list, R.id.recycler_sub_dealer).get(2));

        form = menu(list, "Dara Pich", R.id.menu_edit);
        assertFalse(form.findViewById(R.id.edit_phone_number).isEnabled());
        assertEquals("$150.00", text(form, R.id.edit_limited_amount));
        type(form, R.id.edit_dealer_name, "Pich Dara");
        type(form, R.id.edit_limited_amount, "250");
        submit(form);
        returnResult(list, form);
        assertEquals("Pich Dara 0971000003 $250", lines(list, R.id.recycler_sub_dealer).get(2));

        menu(list, "Sok Dara", R.id.menu_remove);
        tap(R.id.btn_yes);
        assertEquals("Sub-dealer Sok Dara (0971000001) has been removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Lim Bopha 0971000004 $300", "Pich Dara 0971000003 $250"), lines(list, R.id.recycler_sub_dealer));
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
        type(form, R.id.edit_phone_number, "971000002");
        submit(form);
        returnResult(list, form);
        form = click(list, R.id.btn_add);
        type(form, R.id.edit_dealer_name, "Sophea");
        type(form, R.id.edit_phone_number, "0971000002");
        type(form, R.id.edit_limited_amount, "50");
        assertEquals("This phone number is already one of your sub-dealers.", submit(form));
        assertFalse(form.isFinishing());
        assertEquals(List.of("Chan Sophea 0971000002 $100"), lines(list, R.id.recycler_sub_dealer));
    }

    @Test
    public void transferToSubDealerFromTheListWithDiscountAndOtp() {
        Activity dashboard = dashboard();
        Activity form = menu(click(dashboard, R.id.view_dealer_management), "Sok Dara", R.id.menu_transfer);
        assertEquals("0971000001", text(form, R.id.etReceiverPhone));
        type(form, R.id.etAmount, "250");
        type(form, R.id.etContent, "Stock");
        Activity detail = click(form, R.id.btnContinue);
        assertEquals("Name: Sok Dara 250 USD", text(detail, R.id.tv_name) + " " + text(detail, R.id.tv_amount));
        assertEquals("2.50 USD", text(detail, R.id.tv_discount));
        assertTrue(detail.findViewById(R.id.container_discount).isShown());
        detail.findViewById(R.id.btnContinue).performClick();
        assertEquals("Do you want to transfer to 0971000001?", dialogText(R.id.tv_content));
        tap(R.id.btn_yes);
        String otp = otp();
        pin(otp.substring(1) + otp.charAt(0) == otp ? "000000".equals(otp) ? "111111" : "000000" : otp.substring(1) + otp.charAt(0));
        assertEquals("The OTP is incorrect.", dialogText(R.id.tv_content));
        tap(R.id.btn_yes);
        detail.findViewById(R.id.btnContinue).performClick();
        tap(R.id.btn_yes);
        pin(otp());
        assertEquals(context.getString(R.string.text_successfully), dialogText(R.id.tv_title));
        assertEquals("You transferred 250 USD to 0971000001.", dialogText(R.id.tv_content));
        tap(R.id.btn_yes);
        assertTrue(detail.isFinishing());
        assertEquals("1252.50 500.00", balance(DEALER) + " " + balance("0971000001"));
        assertTrue(lines(click(dashboard, R.id.view_transfer), R.id.list_transaction).get(0).startsWith("Sok Dara 0971000001"));
    }

    @Test
    public void transferFormRulesContactsAndRefusals() {
        Activity form = click(dashboard(), R.id.view_transfer);
        assertEquals(context.getString(R.string.error_empty_receiver_isdn_input), next(form));
        type(form, R.id.etReceiverPhone, "123");
        assertEquals(context.getString(R.string.error_empty_amount_input), next(form));
        type(form, R.id.etAmount, "350");
        assertEquals(context.getString(R.string.error_empty_content_input), next(form));
        type(form, R.id.etContent, "Stock");
        assertEquals(context.getString(R.string.error_valid_receiver_isdn_input), next(form));

        Activity contacts = click(form, R.id.ivContact);
        assertEquals(List.of("Sok Dara 0971000001", "Lim Bopha 0971000004"), lines(contacts, R.id.recycler_contact));
        row(contacts, R.id.recycler_contact, "Lim Bopha").performClick();
        contacts.findViewById(R.id.btn_done).performClick();
        returnResult(form, contacts);
        Activity detail = click(form, R.id.btnContinue);
        assertEquals("Name: Lim Bopha", text(detail, R.id.tv_name));
        assertEquals("The amount is over the limit of 300.00 USD set for this sub-dealer.", confirmTransfer(detail));
        type(form, R.id.etReceiverPhone, "0971000003");
        type(form, R.id.etAmount, "20");
        detail = click(form, R.id.btnContinue);
        assertFalse(detail.findViewById(R.id.tv_name).isShown() || detail.findViewById(R.id.container_discount).isShown());
        assertEquals("You transferred 20 USD to 0971000003.", confirmTransfer(detail));
        assertEquals("1480.00 100.00", balance(DEALER) + " " + balance("0971000003"));
    }

    @Test
    public void topUpAndPinCodeSalesWithDiscountOtpAndHistory() {
        Activity reload = click(dashboard(), R.id.view_reload);
        Activity topUp = click(reload, R.id.view_top_up);
        assertEquals(5, lines(topUp, R.id.list_transaction).size());
        type(topUp, R.id.edit_phone_number, "0977123456");
        row(topUp, R.id.recycler_choose_amount, "5$").performClick();
        assertEquals("$5", text(topUp, R.id.edit_amount));
        topUp.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals("0977123456 5 USD 0.10 USD", text(topUp, R.id.text_phone_confirm_discount) + " "
                + text(topUp, R.id.text_amount_discount) + " " + text(topUp, R.id.text_discount));
        topUp.findViewById(R.id.btn_submit).performClick();
        assertEquals("Do you want to top up 0977123456?", dialogText(R.id.tv_content));
        tap(R.id.btn_yes);
        assertEquals("You topped up $5 to 0977123456.", dialogText(R.id.text_mess));
        tap(R.id.btn_continue);
        assertEquals("", text(topUp, R.id.edit_phone_number));
        assertEquals("1495.10", balance(DEALER));
        assertTrue(lines(click(reload, R.id.view_top_up), R.id.list_transaction).get(0).startsWith("0977123456"));

        Activity pinCode = click(reload, R.id.view_pin_code);
        assertFalse(pinCode.findViewById(R.id.edit_amount).isShown() || pinCode.findViewById(R.id.list_transaction).isShown());
        row(pinCode, R.id.recycler_choose_amount, "10$").performClick();
        assertEquals("You bought a PIN code of $10.", sell(pinCode));
        tap(R.id.image_share);
        Intent share = shadowOf(pinCode).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(lastSale("pincode"), share.getStringExtra(Intent.EXTRA_TEXT));
        tap(R.id.btn_continue);
        type(pinCode, R.id.edit_phone_number, "0886543210");
        row(pinCode, R.id.recycler_choose_amount, "50$").performClick();
        assertNull(sell(pinCode));
        pin(otp());
        assertEquals("You bought a PIN code of $50 and sent it to 0886543210.", dialogText(R.id.text_mess));
        assertEquals("0886543210 1436.90", lastSale("targetIsdn") + " " + balance(DEALER));
    }

    @Test
    public void topUpValidationsAndRefusals() {
        Activity topUp = click(click(dashboard(), R.id.view_reload), R.id.view_top_up);
        topUp.findViewById(R.id.btn_next).performClick();
        assertEquals(context.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());
        type(topUp, R.id.edit_phone_number, "0977123456");
        topUp.findViewById(R.id.btn_next).performClick();
        assertEquals(context.getString(R.string.invalid_amount), ShadowToast.getTextOfLatestToast());
        type(topUp, R.id.edit_amount, "2000");
        assertEquals("Your e-money balance is not enough for this transaction.", sell(topUp));
        tap(R.id.btn_try_again);
        topUp.findViewById(R.id.btn_back).performClick();
        assertTrue(topUp.findViewById(R.id.view_input).isShown());
        assertEquals("1500.00", balance(DEALER));
    }

    @Test
    public void reportTabsSearchPagingRefreshSummaryAndExport() throws Exception {
        Activity menu = click(dashboard(), R.id.view_report);
        Activity report = click(menu, R.id.btn_transaction_report);
        View all = AllTransactionFragment.newInstance().getView(), transfer = TransferTransactionFragment.newInstance().getView(),
                reload = ReloadTransactionFragment.newInstance().getView();
        assertEquals(List.of("Top-up $5 0977123456", "Transfer $50 Sok Dara 0971000001"), lines(all).subList(0, 2));
        assertEquals(10, lines(all).size());
        RecyclerView list = all.findViewById(R.id.list_transaction);
        scrollTo(list, 0);
        list.scrollBy(0, list.computeVerticalScrollRange());
        idle();
        assertEquals(13, lines(all).size());
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) AllTransactionFragment.newInstance()).onRefresh();
        idle();
        assertEquals(10, lines(all).size());
        assertEquals(3, lines(transfer).size());
        assertEquals(10, lines(reload).size());

        search(report, R.id.btnTransfer, R.id.view_click, 0, "0971000001", "");
        assertEquals(List.of("Transfer $50 Sok Dara 0971000001"), lines(transfer));
        search(report, R.id.btnTransfer, 0, 0, "", "lim");
        assertEquals(List.of("Receive $80 Lim Bopha 0971000004", "Transfer $120 Lim Bopha 0971000004"), lines(transfer));
        search(report, R.id.btnReload, R.id.view_reload_click, 1, null, null);
        assertEquals(List.of("PIN code $5", "PIN code $1 0977000004", "PIN code $2"), lines(reload));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName viewer = new ComponentName("com.example.sheets", "com.example.sheets.View");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter sheets = new IntentFilter(Intent.ACTION_VIEW);
        sheets.addCategory(Intent.CATEGORY_DEFAULT);
        sheets.addDataType("text/*");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, sheets);
        all.findViewById(R.id.btnShowExportTransfer).performClick();
        report.findViewById(R.id.btnExport).performClick();
        idle();
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals("text/comma-separated-values", view.getType());
        assertEquals(14, Files.readAllLines(download(view.getData().getLastPathSegment()).toPath()).size());

        Activity summary = click(menu, R.id.btn_summary_report);
        View transfers = SummaryTransferFragment.newInstance().getView(), reloads = SummaryReloadFragment.newInstance().getView();
        assertEquals("$170 $168.8", text(transfers, R.id.tv_total_amount) + " " + text(transfers, R.id.tv_amount_after));
        assertEquals("$21", text(reloads, R.id.tv_total_amount_reload));
        summary.findViewById(R.id.btn_search_transaction).performClick();
        search(ShadowDialog.getLatestDialog(), 30);
        assertEquals("$33", text(reloads, R.id.tv_total_amount_reload));
        String store = "https://play.google.com/store/apps/details?id=com.microsoft.office.excel";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("b", "b.B"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        shadowOf(context.getPackageManager()).removeActivity(viewer);
        transfers.findViewById(R.id.btnShowExportTransfer).performClick();
        summary.findViewById(R.id.btnExport).performClick();
        idle();
        assertEquals("Install Excel Viewer.", ShadowToast.getTextOfLatestToast());
        assertEquals(store, shadowOf(summary).getNextStartedActivity().getDataString());
        assertEquals(List.of("Name,Phone,Transactions,Amount,Amount after discount", "Sok Dara,0971000001,1,50.00,50.00",
                "Lim Bopha,0971000004,1,120.00,118.80"), Files.readAllLines(download("transfer_summary_").toPath()));
    }

    private Activity dashboard() {
        return dashboard(DEALER, "dealer456");
    }

    private Activity dashboard(String isdn, String password) {
        Activity main = login(isdn, password);
        return click(main, row(main, R.id.rc_main_menu, context.getString(R.string.multi_level_agent_manager)));
    }

    /** Clicks the view and follows the screen it opens. */
    private Activity click(Activity screen, View view) {
        view.performClick();
        return follow(screen);
    }

    private Activity click(Activity screen, int id) {
        return click(screen, screen.findViewById(id));
    }

    /** Opens the option menu of the sub-dealer's row and clicks the item. */
    private Activity menu(Activity list, String name, int item) {
        row(list, R.id.recycler_sub_dealer, name).findViewById(R.id.image_option).performClick();
        return click(list, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }

    /** Hands the result of the finished screen back to the one that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    private static String submit(Activity form) {
        form.findViewById(R.id.btn_submit).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String next(Activity form) {
        form.findViewById(R.id.btnContinue).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Confirms the transfer on its detail screen; returns the text of the result dialog. */
    private static String confirmTransfer(Activity detail) {
        detail.findViewById(R.id.btnContinue).performClick();
        tap(R.id.btn_yes);
        return dialogText(R.id.tv_content);
    }

    /** Asks the discount, then confirms the sale; returns the text of the result dialog. */
    private static String sell(Activity screen) {
        screen.findViewById(R.id.btn_next).performClick();
        idle();
        screen.findViewById(R.id.btn_submit).performClick();
        tap(R.id.btn_yes);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.text_mess);
        return message == null ? null : message.getText().toString();
    }

    /** Searches in the dialog: the radio, the type picked from its drop-down (when it has one), phone and name. */
    private static void search(Activity report, int radio, int dropDown, int type, String phone, String name) {
        report.findViewById(R.id.btn_search_transaction).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        assertEquals(phone != null, dialog.findViewById(R.id.etNameDealer).isShown());
        if (dropDown != 0) {
            dialog.findViewById(dropDown).performClick();
            ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
            popup.getListView().measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
            popup.getListView().layout(0, 0, 600, popup.getListView().getMeasuredHeight());
            popup.performItemClick(type);
        }
        if (phone != null) {
            ((TextView) dialog.findViewById(R.id.etPhoneNumber)).setText(phone);
            ((TextView) dialog.findViewById(R.id.etNameDealer)).setText(name);
            dialog.findViewById(R.id.btnSearch).performClick();
            idle();
        } else {
            search(dialog, 30);
        }
    }

    /** Picks the start date days ago in the search dialog, then searches. */
    private static void search(Dialog dialog, int days) {
        dialog.findViewById(R.id.lnFromDate).performClick();
        LocalDate from = LocalDate.now().minusDays(days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        dialog.findViewById(R.id.btnSearch).performClick();
        idle();
    }

    private static File download(String prefix) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.startsWith(prefix))[0];
    }

    /** The rows of the list, each as the texts it shows joined by spaces (without times). */
    private static List<String> lines(Activity screen, int listId) {
        return lines(screen.findViewById(listId));
    }

    private static List<String> lines(View tab) {
        RecyclerView list = tab instanceof RecyclerView ? (RecyclerView) tab : tab.findViewById(R.id.list_transaction);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            scrollTo(list, i);
            lines.add(line(list.findViewHolderForAdapterPosition(i).itemView).replaceAll("\\d\\d/\\d\\d/\\d{4} [\\d:]{8} ", "").trim());
        }
        return lines;
    }

    private static View row(Activity screen, int listId, String text) {
        RecyclerView list = screen.findViewById(listId);
        int position = lines(list).indexOf(lines(list).stream().filter(line -> line.contains(text)).findFirst().get());
        scrollTo(list, position);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    private static String line(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String line = view instanceof TextView && !((TextView) view).getText().toString().isEmpty() ? ((TextView) view).getText() + " " : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            line += line(((ViewGroup) view).getChildAt(i));
        }
        return line;
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /** Taps the view of the dialog shown last. */
    private static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Types the digits on the PIN sheet that is open. */
    private static void pin(String digits) {
        int[] keys = {R.id.pin_0, R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4, R.id.pin_5, R.id.pin_6, R.id.pin_7, R.id.pin_8, R.id.pin_9};
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (char digit : digits.toCharArray()) {
            sheet.findViewById(keys[digit - '0']).performClick();
        }
        idle();
    }

    /** The OTP the stand-in sent for the dealer's pending sale. */
    private String otp() {
        return gateway.state.find("digitalPending", "msisdn", DEALER).get("otp");
    }

    private String balance(String isdn) {
        return gateway.state.dealer(isdn).get("balanceUSD");
    }

    private String lastSale(String column) {
        List<java.util.Map<String, String>> sales = gateway.state.rows("digitalTrans");
        return sales.get(sales.size() - 1).get(column);
    }
}
