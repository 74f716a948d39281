/*
 * Drives the multi-level agent management area from login. dashboard logs in and opens the Home
 * entry. Each test then navigates with open, fills fields with type, and judges lists through
 * lines, which flattens each row's visible texts, and dialogs through the latest ShadowDialog.
 * Balances, OTPs and sales are read back from gateway.state, so balance figures depend on every
 * sale made earlier in the same test. Results of finished screens reach their callers only through
 * returnResult.
 */
package com.alnerix.mdealer.multiLevelAgentManagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The agent jobs from the app's start: login, Home's "Multi-level agent management", its screens (dealer 0971000002). */
public class AgentJobsTest extends AppTest {
    /**
     * This is the account dashboard logs in with when no pair is given, and whose balance the sale
     * tests check.
     */
    private static final String DEALER = "0971000002";

    @Test
    public void dashboardShowsBalanceAndFiguresOfEachPeriod() {
        Activity screen = dashboard();
        // The balance is masked as ****** until the visibility button is tapped.
        assertEquals("097 100 0002 ******", text(screen, R.id.text_phone_number) + " " + text(screen, R.id.text_amount));
        String[] periods = {"Transfer 1 times $50, Top-up 1 times $5, Receive 0 times $0, PIN code 0 times $0",
                "Transfer 2 times $170, Top-up 8 times $15, Receive 1 times $80, PIN code 2 times $6",
                "Transfer 2 times $170, Top-up 9 times $25, Receive 1 times $80, PIN code 3 times $8"};
        // Spinner positions 0 to 2 select the three periods. Each row of the info list is joined
        // with ", " and compared with that period's expected string.
        for (int period = 0; period < 3; period++) {
            ((Spinner) screen.findViewById(R.id.spinner_filter)).setSelection(period);
            idle();
            assertEquals(periods[period], String.join(", ", lines(screen, R.id.recycler_dealer_info)));
        }
        // Each tap of the visibility button toggles the mask: the first tap shows 1,500 and the
        // second hides it again.
        assertEquals("1,500", text(open(screen, R.id.btn_visible), R.id.text_amount));
        assertEquals("******", text(open(screen, R.id.btn_visible), R.id.text_amount));
    }

    @Test
    public void subDealersAddedFromContactsWithEachValidationEditedAndRemoved() {
        // The RoboCursor answers queries on Phone.CONTENT_URI. The READ_CONTACTS grant lets the
        // contact picker list these two entries.
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(List.of(Phone.DISPLAY_NAME, Phone.NUMBER));
        contacts.setResults(new Object[][]{{"Dara Pich", "+855 97 100 0003"}, {"Mom", "012 345 678"}});
        shadowOf(context.getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity list = open(dashboard(), R.id.view_dealer_management), form = open(list, R.id.btn_add);
        assertEquals(List.of("Sok Dara 0971000001 $500", "Lim Bopha 0971000004 $300"), lines(list, R.id.recycler_sub_dealer));
        // The checks run in order: name, then phone, then limit. Each message is checked before
        // the field that caused it is filled.
        clickSays(form, R.id.btn_submit, R.string.invalid_dealer_name);
        type(form, R.id.edit_dealer_name, "Dara");
        clickSays(form, R.id.btn_submit, R.string.invalid_phone_number);
        Activity picker = open(form, R.id.image_add_contact);
        open(picker, row(picker, R.id.recycler_contact, "Dara Pich"));
        returnResult(form, open(picker, R.id.btn_done));
        // The picked contact number "+855 97 100 0003" arrives in the phone field as 0971000003,
        // and the contact's name fills the empty name field.
        assertEquals("0971000003 Dara Pich", text(form, R.id.edit_phone_number) + " " + text(form, R.id.edit_dealer_name));
        clickSays(form, R.id.btn_submit, R.string.invalid_limted_amount);
        type(form, R.id.edit_limited_amount, "150");
        click(form, R.id.btn_submit);
        assertEquals("Sub-dealer Dara Pich (0971000003) has been added.", toast());
        // The form finished after the success toast. Handing its result back refreshes the list,
        // and the new row is appended at index 2.
        returnResult(list, form);
        assertEquals("Dara Pich 0971000003 $150", lines(list, R.id.recycler_sub_dealer).get(2));
        form = open(list, R.id.btn_add);
        // The phone is typed without its leading zero, yet it is expected to be refused as a
        // duplicate of 0971000001.
        type(form, R.id.edit_dealer_name, "Sok", R.id.edit_phone_number, "971000001", R.id.edit_limited_amount, "50");
        click(form, R.id.btn_submit);
        assertEquals("This phone number is already one of your sub-dealers.", toast());
        // A refused add keeps the form open for correction.
        assertFalse(form.isFinishing());

        form = menu(list, "Dara Pich", R.id.menu_edit);
        // In edit mode the phone cannot change, and the stored limit is shown formatted as
        // $150.00.
        assertFalse(form.findViewById(R.id.edit_phone_number).isEnabled());
        assertEquals("$150.00", text(form, R.id.edit_limited_amount));
        type(form, R.id.edit_dealer_name, "Pich Dara", R.id.edit_limited_amount, "250");
        returnResult(list, open(form, R.id.btn_submit));
        assertEquals("Pich Dara 0971000003 $250", lines(list, R.id.recycler_sub_dealer).get(2));

        menu(list, "Sok Dara", R.id.menu_remove);
        clickInDialog(R.id.btn_yes);
        assertEquals("Sub-dealer Sok Dara (0971000001) has been removed.", toast());
        // After a removal the remaining rows keep their order, including the edited row.
        assertEquals(List.of("Lim Bopha 0971000004 $300", "Pich Dara 0971000003 $250"), lines(list, R.id.recycler_sub_dealer));
        // Removing the last two leaves the list empty, and the list then reports
        // error_data_not_found.
        for (String name : new String[]{"Lim Bopha", "Pich Dara"}) {
            menu(list, name, R.id.menu_remove);
            clickInDialog(R.id.btn_yes);
        }
        assertToast(R.string.error_data_not_found);
    }

    @Test
    public void transferToSubDealerFromTheListWithDiscountAndOtp() {
        Activity dashboard = dashboard();
        // Transfer from a row's menu prefills the receiver with that sub-dealer's number.
        Activity form = menu(open(dashboard, R.id.view_dealer_management), "Sok Dara", R.id.menu_transfer);
        assertEquals("0971000001", text(form, R.id.etReceiverPhone));
        type(form, R.id.etAmount, "250", R.id.etContent, "Stock");
        Activity detail = open(form, R.id.btnContinue);
        assertEquals("Name: Sok Dara 250 USD", text(detail, R.id.tv_name) + " " + text(detail, R.id.tv_amount));
        assertTrue(detail.findViewById(R.id.container_discount).isShown());
        // A sub-dealer receiver shows a discount: 2.50 USD on 250 USD.
        assertEquals("2.50 USD", text(detail, R.id.tv_discount));
        open(detail, R.id.btnContinue);
        assertEquals("Do you want to transfer to 0971000001?", dialogText(R.id.tv_content));
        clickInDialog(R.id.btn_yes);
        // The deliberately wrong OTP is six digits whose first digit differs from the real code,
        // so it can never match by chance.
        pin(otp().startsWith("0") ? "111111" : "000000");
        assertEquals("The OTP is incorrect.", dialogText(R.id.tv_content));
        clickInDialog(R.id.btn_yes);
        // After the refusal the detail screen is still open, so Continue starts a new confirmation
        // and OTP round.
        open(detail, R.id.btnContinue);
        clickInDialog(R.id.btn_yes);
        pin(otp());
        assertEquals(string(R.string.text_successfully), dialogText(R.id.tv_title));
        assertEquals("You transferred 250 USD to 0971000001.", dialogText(R.id.tv_content));
        clickInDialog(R.id.btn_yes);
        assertTrue(detail.isFinishing());
        // With the dashboard's 1,500 balance, the dealer ends at 1500 - 250 + 2.50 = 1252.50.
        assertEquals("1252.50 500.00", balance(DEALER) + " " + balance("0971000001"));
        assertTrue(lines(open(dashboard, R.id.view_transfer), R.id.list_transaction).get(0).startsWith("Sok Dara 0971000001"));
    }

    @Test
    public void transferFormRulesContactsAndRefusal() {
        Activity form = open(dashboard(), R.id.view_transfer);
        // Each empty field is reported in order (receiver, amount, content) before the receiver
        // format itself is checked.
        clickSays(form, R.id.btnContinue, R.string.error_empty_receiver_isdn_input);
        type(form, R.id.etReceiverPhone, "123");
        clickSays(form, R.id.btnContinue, R.string.error_empty_amount_input);
        type(form, R.id.etAmount, "350");
        clickSays(form, R.id.btnContinue, R.string.error_empty_content_input);
        type(form, R.id.etContent, "Stock");
        // "123" is only rejected as an invalid number once every field is filled.
        clickSays(form, R.id.btnContinue, R.string.error_valid_receiver_isdn_input);

        Activity contacts = open(form, R.id.ivContact);
        // The contact list here shows only the sub-dealers, not the device contacts.
        assertEquals(List.of("Sok Dara 0971000001", "Lim Bopha 0971000004"), lines(contacts, R.id.recycler_contact));
        open(contacts, row(contacts, R.id.recycler_contact, "Lim Bopha"));
        returnResult(form, open(contacts, R.id.btn_done));
        Activity detail = open(form, R.id.btnContinue);
        assertEquals("Name: Lim Bopha", text(detail, R.id.tv_name));
        // 350 USD is over this sub-dealer's 300.00 USD limit, so the transfer is refused at the
        // confirmation step.
        assertEquals("The amount is over the limit of 300.00 USD set for this sub-dealer.", confirm(detail));
        type(form, R.id.etReceiverPhone, "0971000003", R.id.etAmount, "20");
        detail = open(form, R.id.btnContinue);
        // A receiver that is not a sub-dealer gets no name line and no discount block.
        assertFalse(detail.findViewById(R.id.tv_name).isShown() || detail.findViewById(R.id.container_discount).isShown());
        assertEquals("You transferred 20 USD to 0971000003.", confirm(detail));
        // With no discount, 1500 - 20 = 1480.00 is left, and the receiver shows 100.00.
        assertEquals("1480.00 100.00", balance(DEALER) + " " + balance("0971000003"));
    }

    @Test
    public void topUpAndPinCodeSalesWithValidationsDiscountOtpRefusalAndHistory() {
        Activity reload = open(dashboard(), R.id.view_reload), topUp = open(reload, R.id.view_top_up);
        assertEquals(5, lines(topUp, R.id.list_transaction).size());
        clickSays(topUp, R.id.btn_next, R.string.invalid_phone_number);
        type(topUp, R.id.edit_phone_number, "0977123456");
        clickSays(topUp, R.id.btn_next, R.string.invalid_amount);
        // Tapping the "5$" amount fills the amount field as $5.
        open(topUp, row(topUp, R.id.recycler_choose_amount, "5$"));
        assertEquals("$5", text(topUp, R.id.edit_amount));
        open(topUp, R.id.btn_next);
        // The summary shows 5 USD with a 0.10 USD discount, which is why the balance later reads
        // 1500 - 5 + 0.10 = 1495.10.
        assertEquals("0977123456 5 USD 0.10 USD", text(topUp, R.id.text_phone_confirm_discount) + " "
                + text(topUp, R.id.text_amount_discount) + " " + text(topUp, R.id.text_discount));
        open(topUp, R.id.btn_submit);
        assertEquals("Do you want to top up 0977123456?", dialogText(R.id.tv_content));
        clickInDialog(R.id.btn_yes);
        assertEquals("You topped up $5 to 0977123456.", dialogText(R.id.text_mess));
        clickInDialog(R.id.btn_continue);
        // The empty phone field gives the leading space, which shows that the form was cleared
        // after Continue.
        assertEquals(" 1495.10", text(topUp, R.id.edit_phone_number) + " " + balance(DEALER));
        assertTrue(lines(open(reload, R.id.view_top_up), R.id.list_transaction).get(0).startsWith("0977123456 5.00 USD"));
        type(topUp, R.id.edit_phone_number, "0977123456", R.id.edit_amount, "2000");
        // 2000 is more than the 1495.10 balance, so the sale is refused.
        assertEquals("Your e-money balance is not enough for this transaction.", sell(topUp));
        clickInDialog(R.id.btn_try_again);
        // Back from the confirmation returns to the input view.
        assertTrue(open(topUp, R.id.btn_back).findViewById(R.id.view_input).isShown());

        Activity pinCode = open(reload, R.id.view_pin_code);
        // The PIN code screen takes only preset amounts and lists no history.
        assertFalse(pinCode.findViewById(R.id.edit_amount).isShown() || pinCode.findViewById(R.id.list_transaction).isShown());
        open(pinCode, row(pinCode, R.id.recycler_choose_amount, "10$"));
        assertEquals("You bought a PIN code of $10.", sell(pinCode));
        clickInDialog(R.id.image_share);
        // The share intent wraps the real one in EXTRA_INTENT, and its text must be the PIN code
        // just sold.
        Intent share = shadowOf(pinCode).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(lastSale().get("pincode"), share.getStringExtra(Intent.EXTRA_TEXT));
        clickInDialog(R.id.btn_continue);
        type(pinCode, R.id.edit_phone_number, "0886543210");
        open(pinCode, row(pinCode, R.id.recycler_choose_amount, "50$"));
        // With a target phone the sale first asks for an OTP, so sell finds no result message and
        // returns null.
        assertNull(sell(pinCode));
        pin(otp());
        assertEquals("You bought a PIN code of $50 and sent it to 0886543210.", dialogText(R.id.text_mess));
        // 1495.10 less the $10 and $50 PIN codes is 1435.10, and 1.80 of discounts gives 1436.90.
        assertEquals("0886543210 1436.90", lastSale().get("targetIsdn") + " " + balance(DEALER));
    }

    @Test
    public void reportTabsSearchPagingRefreshSummaryAndExport() throws Exception {
        Activity menu = open(dashboard(), R.id.view_report), report = open(menu, R.id.btn_transaction_report);
        // newInstance() must return the fragment the report already shows. Otherwise getView()
        // would be null for these tabs.
        View all = AllTransactionFragment.newInstance().getView(), transfer = TransferTransactionFragment.newInstance().getView();
        View reload = ReloadTransactionFragment.newInstance().getView();
        assertEquals(List.of("Top-up $5 0977123456", "Transfer $50 Sok Dara 0971000001"), lines(all).subList(0, 2));
        // Each tab's first page holds up to 10 rows, and the transfer tab has only 3.
        assertEquals("10 3 10", lines(all).size() + " " + lines(transfer).size() + " " + lines(reload).size());
        RecyclerView list = all.findViewById(R.id.list_transaction);
        show(list, 0);
        // Scrolling to the end loads the next page, giving 13 rows. A refresh then drops back to
        // the first 10.
        list.scrollBy(0, list.computeVerticalScrollRange());
        idle();
        assertEquals(13, lines(all).size());
        ((SwipeRefreshLayout.OnRefreshListener) AllTransactionFragment.newInstance()).onRefresh();
        idle();
        assertEquals(10, lines(all).size());

        // A phone-only search on the transfer tab matches the single transfer to 0971000001.
        search(report, R.id.btnTransfer, R.string.title_transfer, "0971000001", "");
        assertEquals(List.of("Transfer $50 Sok Dara 0971000001"), lines(transfer));
        // Type 0 clears the type text. The lowercase name "lim" matches both rows of that
        // sub-dealer.
        search(report, R.id.btnTransfer, 0, "", "lim");
        assertEquals(List.of("Receive $80 Lim Bopha 0971000004", "Transfer $120 Lim Bopha 0971000004"), lines(transfer));
        // A null phone takes the date path: the reload search covers the last 30 days instead.
        search(report, R.id.btnReload, R.string.title_reload_pincode, null, null);
        assertEquals(List.of("PIN code $5", "PIN code $1 0977000004", "PIN code $2"), lines(reload));

        // The export writes to the public Downloads folder, so the storage permission is granted
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(report, all.findViewById(R.id.btnShowExportTransfer)).findViewById(R.id.btnExport).performClick();
        idle();
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " text/comma-separated-values", view.getAction() + " " + view.getType());
        // The exported file is opened as CSV through ACTION_VIEW and must hold 14 lines.
        assertEquals(14, Files.readAllLines(download(view.getData().getLastPathSegment()).toPath()).size());

        Activity summary = open(menu, R.id.btn_summary_report);
        View transfers = SummaryTransferFragment.newInstance().getView(), reloads = SummaryReloadFragment.newInstance().getView();
        // The transfer total is $170. After discount it is $168.8 (50.00 + 118.80, as in the
        // export below). The reload total starts at $21.
        assertEquals("$170 $168.8 $21", text(transfers, R.id.tv_total_amount) + " " + text(transfers, R.id.tv_amount_after)
                + " " + text(reloads, R.id.tv_total_amount_reload));
        open(summary, R.id.btn_search_transaction);
        // Moving the start date back 30 days raises the reload total to $33.
        search(ShadowDialog.getLatestDialog(), 30);
        assertEquals("$33", text(reloads, R.id.tv_total_amount_reload));
        String store = "https://play.google.com/store/apps/details?id=com.microsoft.office.excel";
        ResolveInfo browser = new ResolveInfo();
        // Only the store URI resolves. With checkActivities(true), starting the CSV view intent
        // fails, so the app falls back to the store page and a toast.
        browser.activityInfo = shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("b", "b.B"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open(summary, transfers.findViewById(R.id.btnShowExportTransfer)).findViewById(R.id.btnExport).performClick();
        idle();
        assertEquals(store, shadowOf(summary).getNextStartedActivity().getDataString());
        assertEquals("Install Excel Viewer.", toast());
        // The summary export holds a header plus one line per sub-dealer.
        assertEquals(List.of("Name,Phone,Transactions,Amount,Amount after discount", "Sok Dara,0971000001,1,50.00,50.00",
                "Lim Bopha,0971000004,1,120.00,118.80"), Files.readAllLines(download("transfer_summary_").toPath()));
    }

    /**
     * With no arguments it logs in as DEALER. Otherwise login[0] and login[1] are the phone and
     * password.
     */
    private Activity dashboard(String... login) {
        Activity main = login.length == 0 ? login(DEALER, "dealer456") : login(login[0], login[1]);
        return menu(main, R.string.multi_level_agent_manager);
    }

    /**
     * Opens the row's option button, then taps the item in the latest popup window. It returns
     * whatever screen that tap leads to, or the list itself.
     */
    private Activity menu(Activity list, String name, int item) {
        open(list, row(list, R.id.recycler_sub_dealer, name).findViewById(R.id.image_option));
        return open(list, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }

    /** Hands the result of the finished screen back to the one that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished screen's own intent is the request key that receiveResult matches against
        // the caller's pending request.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * Returns the result dialog's content text, which is a success or a refusal message.
     */
    private String confirm(Activity detail) {
        open(detail, R.id.btnContinue);
        clickInDialog(R.id.btn_yes);
        return dialogText(R.id.tv_content);
    }

    /** Asks the discount and confirms the sale; returns the text of the result dialog (null when the OTP is asked). */
    private String sell(Activity screen) {
        // Next shows the discount and Submit asks for confirmation. Both are done through open on
        // the screen that each step returns.
        open(open(screen, R.id.btn_next), R.id.btn_submit);
        clickInDialog(R.id.btn_yes);
        // text_mess is absent when the latest dialog is the OTP pad, which yields null.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.text_mess);
        return message == null ? null : message.getText().toString();
    }

    /** Searches in the dialog: the radio, the type picked (string id), then phone and name or (null) the last 30 days. */
    private void search(Activity report, int radio, int type, String phone, String name) {
        open(report, R.id.btn_search_transaction);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        // The name field must be visible only when a phone is given, which is the transfer search.
        assertEquals(phone != null, dialog.findViewById(R.id.etNameDealer).isShown());
        ((TextView) dialog.findViewById(radio == R.id.btnReload ? R.id.spTypeReload : R.id.spTypeTransaction))
                .setText(type == 0 ? "" : string(type));
        if (phone == null) {
            search(dialog, 30);
            return;
        }
        ((TextView) dialog.findViewById(R.id.etPhoneNumber)).setText(phone);
        ((TextView) dialog.findViewById(R.id.etNameDealer)).setText(name);
        clickInDialog(R.id.btnSearch);
    }

    /**
     * Picks a start date that many days before today, then searches and runs the response.
     */
    private static void search(Dialog dialog, int days) {
        dialog.findViewById(R.id.lnFromDate).performClick();
        pickDate(LocalDate.now().minusDays(days));
        dialog.findViewById(R.id.btnSearch).performClick();
        idle();
    }

    /**
     * Returns the first Downloads file whose name starts with the prefix. The listing order is not
     * defined, and no match throws ArrayIndexOutOfBoundsException.
     */
    private static File download(String prefix) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.startsWith(prefix))[0];
    }

    private static List<String> lines(Activity screen, int listId) {
        return lines(screen.findViewById(listId));
    }

    /** The rows of the list (or of the tab's list), each as the texts it shows, without times. */
    private static List<String> lines(View list) {
        // Takes either a RecyclerView or a tab view that holds list_transaction.
        RecyclerView rows = list instanceof RecyclerView ? (RecyclerView) list : list.findViewById(R.id.list_transaction);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Every position is shown and flattened. The regex drops a timestamp of 2/2/4 digits
            // plus eight digits-or-colons and its space, so the rows compare without times.
            lines.add(line(show(rows, i)).replaceAll("\\d\\d/\\d\\d/\\d{4} [\\d:]{8} ", "").trim());
        }
        return lines;
    }

    private static View row(Activity screen, int listId, String text) {
        RecyclerView list = screen.findViewById(listId);
        // The first line containing the text is chosen. No match throws NoSuchElementException,
        // and get() then finds its position.
        int position = lines(list).indexOf(lines(list).stream().filter(line -> line.contains(text)).findFirst().get());
        return show(list, position);
    }

    private static String line(View view) {
        // Depth first, each visible non-empty TextView adds its text and a space. A hidden group
        // is skipped with all its children.
        String line = view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0
                ? ((TextView) view).getText() + " " : "";
        for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
            line += line(((ViewGroup) view).getChildAt(i));
        }
        return line;
    }

    /** Fills the screen's fields: id, text, id, text... */
    private static void type(Activity screen, Object... fields) {
        // Arguments come as id-text pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            type(screen, (int) fields[i], (String) fields[i + 1]);
        }
    }

    private static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog(), id);
    }

    /** The OTP the stand-in sent (by SMS) for the dealer's pending sale. */
    private String otp() {
        // Reads the OTP field of the dealer's pending sale row, keyed by msisdn.
        return gateway.state.find("digitalPending", "msisdn", DEALER).get("otp");
    }

    private String balance(String isdn) {
        return gateway.state.dealer(isdn).get("balanceUSD");
    }

    private Map<String, String> lastSale() {
        // The last row of digitalTrans is taken as the most recent sale.
        List<Map<String, String>> sales = gateway.state.rows("digitalTrans");
        return sales.get(sales.size() - 1);
    }
}
