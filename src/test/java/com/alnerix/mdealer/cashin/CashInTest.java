/*
 * Tests cash-in from the dealer's e-money account to another number. The first test walks the
 * form, PIN, confirm screen with name, amount and fee, OTP expiry and resend, a wrong OTP, a lost
 * connection, and the receipt with both balances moved. Other tests check the form's rules and the
 * gateway's refusals. A further test sends a small KHR cash-in, which asks for no OTP, to a
 * contact picked through a provider registered by the test. The last shows that a dealer without
 * an e-money account stays on Home.
 */
package com.alnerix.mdealer.cashin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CashInTest extends EmoneyTest {
    @Test
    public void cashInWithOtpMovesBothBalances() {
        Activity form = menu(R.string.cash_in_menu);
        assertTrue(form instanceof CashInEmoneyAccount);
        type(form, R.id.etReceiverPhone, "0972000001");
        type(form, R.id.etAmount, "150");
        type(form, R.id.etContent, "Shop & rent");
        click(form, R.id.btnContinue);
        pin("222222");
        Activity confirm = follow(form);
        assertEquals("Meas Srey Leak", text(confirm, R.id.tvReceiverName));
        assertEquals("150.00 USD", text(confirm, R.id.tvAmount));
        // The fee on 150 USD is 0.75, half a percent of the amount.
        assertEquals("0.75 USD", text(confirm, R.id.tvFee));
        assertEquals("Shop & rent", text(confirm, R.id.tvContent));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.etOTP).getVisibility());

        // Sixty-one seconds outlive the OTP; after the resend and one more second the countdown
        // reads 59, so each OTP runs 60 seconds.
        pass(61);
        // first keeps the expired OTP before the resend may replace it.
        String first = lastTransaction().get("otp");
        click(confirm, R.id.tvResend);
        pass(1);
        assertEquals("Expires in 59 seconds", text(confirm, R.id.tvExpiredOtp));
        click(confirm, R.id.btnContinue);
        assertToast(R.string.error_empty_otp_input);
        // If the resend kept the same OTP, "x" is typed instead, so the entry is wrong either way.
        type(confirm, R.id.etOTP, first.equals(lastTransaction().get("otp")) ? "x" : first);
        click(confirm, R.id.btnContinue);
        assertAlert("The OTP is incorrect.");
        // Pointing the mdealer.gateway property at port 1 on loopback makes the call fail to
        // connect. It is set back to the running gateway's port at once so later steps reach it.
        System.setProperty("mdealer.gateway", "http://127.0.0.1:1");
        click(confirm, R.id.btnContinue);
        assertDialog(R.string.error_connect_internet);
        System.setProperty("mdealer.gateway", "http://127.0.0.1:" + gateway.port());

        // The current OTP is read after the resend, so this entry is accepted.
        type(confirm, R.id.etOTP, lastTransaction().get("otp"));
        click(confirm, R.id.btnContinue);
        Activity receipt = follow(confirm);
        assertEquals(lastTransaction().get("transId"), text(receipt, R.id.tvTransId));
        // The starting 1,500.00 less 150 and the 0.75 fee leaves 1,349.25. The receiver's 162.00
        // shows it got the full 150, with the fee charged only to the sender.
        assertEquals("1,349.25 USD", text(receipt, R.id.tvBalance));
        assertEquals("1349.25", dealer("balanceUSD"));
        assertEquals("162.00", gateway.state.find("emoneyAccount", "isdn", "0972000001").get("balanceUSD"));
    }

    @Test
    public void formRulesAndGatewayRefusalsShowTheirMessages() {
        Activity form = menu(R.string.cash_in_menu);
        click(form, R.id.btnContinue);
        assertToast(R.string.error_empty_receiver_isdn_input);
        type(form, R.id.etReceiverPhone, "12345");
        click(form, R.id.btnContinue);
        // Each click reports only the first unmet rule, in this order: receiver, amount, content,
        // then a valid receiver.
        assertToast(R.string.error_empty_amount_input);
        type(form, R.id.etAmount, "600");
        click(form, R.id.btnContinue);
        assertToast(R.string.error_empty_content_input);
        type(form, R.id.etContent, "Rent");
        click(form, R.id.btnContinue);
        assertToast(R.string.error_valid_receiver_isdn_input);
        type(form, R.id.etReceiverPhone, "0971000003");
        click(form, R.id.btnContinue);
        // Once the form passes, the amount is checked against the USD range, which 600 exceeds.
        assertEquals("Amount must be from 1USD to 500USD.", toast());

        click(form, R.id.btnKhr);
        type(form, R.id.etAmount, "2000000");
        // In KHR mode the amount field groups thousands as it is typed.
        assertEquals("2,000,000", text(form, R.id.etAmount));
        click(form, R.id.btnContinue);
        pin("222222");
        // These refusals come from the gateway after the PIN: 0971000003 has no e-money account.
        assertAlert("The receiver has no e-money account.");
        type(form, R.id.etReceiverPhone, "0972000001");
        click(form, R.id.btnContinue);
        pin("222222");
        // 2,000,000 KHR is at most the balance the last test starts from, but with its fee it is
        // more than the account holds.
        assertAlert("Your e-money balance is not enough for this transaction.");
        type(form, R.id.etAmount, "40000");
        click(form, R.id.btnContinue);
        // 40,000 KHR is affordable, so the only refusal left is the wrong PIN 123456.
        pin("123456");
        assertAlert("The e-money PIN is incorrect.");
        // No refused attempt leaves a row in emoneyTrans.
        assertTrue(gateway.state.rows("emoneyTrans").isEmpty());
    }

    @Test
    public void pickedContactGetsASmallKhrCashInWithoutOtp() {
        // Registers Contacts under the contacts authority and grants READ_CONTACTS so the form can
        // read the picked contact.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity form = menu(R.string.cash_in_menu);
        click(form, R.id.ivContact);
        Intent pick = shadowOf(form).getNextStartedActivity();
        // Answers the pick intent with contact 7's URI, as the contacts app would.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The provider's "+855 96 200 0002" arrives without the plus and spaces, yet the gateway's
        // account row is keyed 0962000002.
        assertEquals("855962000002", text(form, R.id.etReceiverPhone));

        click(form, R.id.btnKhr);
        type(form, R.id.etAmount, "40000");
        type(form, R.id.etContent, "Phone bill");
        click(form, R.id.btnContinue);
        pin("222222");
        Activity confirm = follow(form);
        assertEquals("Heng Vuthy", text(confirm, R.id.tvReceiverName));
        assertEquals("40,000 KHR", text(confirm, R.id.tvAmount));
        assertEquals("200 KHR", text(confirm, R.id.tvFee));
        // A 40,000 KHR cash-in asks for no OTP, so its whole OTP row is gone.
        assertEquals(View.GONE, confirm.findViewById(R.id.lnOTP).getVisibility());
        click(confirm, R.id.btnContinue);
        // 2,000,000 less 40,000 and the 200 fee leaves 1,959,800 KHR.
        assertEquals("1,959,800 KHR", text(follow(confirm), R.id.tvBalance));
        assertEquals("40000", gateway.state.find("emoneyAccount", "isdn", "0962000002").get("balanceRIEL"));
    }

    @Test
    public void dealerWithoutEmoneyAccountStaysOnHome() {
        // The menu click leaves Home as the current screen instead of opening the cash-in form.
        assertTrue(menu(login("0971000003", "shop789"), R.string.cash_in_menu) instanceof MainActivity);
        assertAlert("This phone number has no e-money account.");
    }

    /** The device's contacts: contact 7 with one phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Paths under /data get one row with the phone number column; any other query gets one
            // row with contact 7's id and a has-phone flag of 1.
            boolean phones = uri.getPath().startsWith("/data");
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            cursor.addRow(phones ? new Object[]{"+855 96 200 0002"} : new Object[]{7, 1});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
