/*
 * Runs the connect-subscriber flow against the gateway state from AppTest: a search on the normal
 * or ordered tab, picking a free number, filling the connect form and checking the rows the
 * gateway keeps. Private helpers build each step. search fills a tab obtained through tab, takeId
 * walks the ID dialog, birthDate and connect drive the form, subscriber reads back stored columns,
 * and closed accepts the success alert and ends the screen's lifecycle. The form is read through
 * the search activity's decor view.
 */
package com.alnerix.mdealer.subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;

/** Connect subscriber (Home's menu) with its normal and ordered tabs, and the connection of a purchased nice number. */
public class ConnectSubscriberTest extends AppTest {
    @Test
    public void connectNormalNumber() throws Exception {
        Activity search = openConnect("0971000001", "agent123");
        // Searches the normal tab for 097123; the first page holds 20 rows.
        RecyclerView list = search(search, 0, "097123", "", "Prepaid Basic", "New subscriber").findViewById(R.id.rcSubscriber);
        assertEquals(20, list.getAdapter().getItemCount());
        show(list, 0);
        // Scrolling far past the end loads the next page, taking the list from 20 to 25 rows.
        list.scrollBy(0, 100000);
        idle();
        assertEquals(25, list.getAdapter().getItemCount());
        // Row 9, the tenth, is 0971230010 at 1.5 USD, and its connect icon opens the form.
        assertEquals("0971230010 1.5 USD", text(show(list, 9), R.id.tvPhoneNumber) + " " + text(show(list, 9), R.id.tvPrice));
        click(show(list, 9), R.id.imgConnect);

        View form = search.getWindow().getDecorView();
        assertEquals("0971230010 Prepaid Basic New subscriber",
                text(form, R.id.etIsnd) + " " + text(form, R.id.etProduct) + " " + text(form, R.id.etReason));
        // The normal tab hides the ID or no-ID choice, so the form asks for an ID.
        assertEquals(View.GONE, form.findViewById(R.id.radioGroupConnectSub).getVisibility());
        // Each tap of Connect with an entry still missing returns that entry's toast, in this
        // order: ID number, full name, birthday, serial.
        assertEquals(string(R.string.err_id_number_invalid), connect(form));
        takeId(search, R.id.btnCambodianCard, "010203041");
        assertEquals(string(R.string.please_enter_valid_fullname), connect(form));
        type(form, R.id.etFullname, "SOK VISAL");
        assertEquals(string(R.string.please_enter_valid_birthday), connect(form));
        // The month is zero-based here, so 4 is May; the stored date below reads 20/05/1995.
        birthDate(form, 1995, 4, 20);
        assertEquals(string(R.string.please_enter_serial), connect(form));
        type(form, R.id.etSerial, "8985506100000000021");
        // A serial the dealer does not hold is refused with an alert rather than a toast.
        connect(form);
        assertEquals("This SIM is not free in your stock.", alert());
        // The serial's scan icon opens the scanner, and the scanned value replaces the refused
        // serial.
        form.findViewById(R.id.imgQrCodeSerial).performClick();
        context.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        scan(search, "8985506100000000011");
        assertEquals("8985506100000000011", text(form, R.id.etSerial));
        type(form, R.id.etContact, "012345678");
        click(form, R.id.btnConnect);

        assertEquals("The number 0971230010 is now connected to the SIM 8985506100000000011.", alert());
        // The gateway marks the number connected and the SIM used, and keeps the subscriber's
        // details in connect_subscriber.
        assertEquals("connected", gateway.state.find("connect_number", "isdn", "0971230010").get("status"));
        assertEquals("used", gateway.state.find("connect_sim", "serial", "8985506100000000011").get("status"));
        assertEquals("[1, 010203041, SOK VISAL, 20/05/1995, 012345678, 0971000001]",
                subscriber("0971230010", "idType", "idNumber", "fullName", "dob", "contact", "dealer"));
        closed(search);
    }

    @Test
    public void connectOrderedNumberWithoutId() {
        Activity search = openConnect("0971000002", "dealer456");
        // The ordered tab searches by number and order PIN; PIN 246810 finds one number.
        RecyclerView list = search(search, 1, "5432", "246810", "Prepaid Basic", "Promotion SIM").findViewById(R.id.rcSubscriber);
        assertEquals(1, list.getAdapter().getItemCount());
        click(show(list, 0), R.id.imgConnect);

        View form = search.getWindow().getDecorView();
        // Choosing no ID and the kit option changes what Connect asks for: first the last six
        // serial digits, then the kit phone number.
        form.findViewById(R.id.radioNoneId).performClick();
        form.findViewById(R.id.radioKit).performClick();
        assertEquals(string(R.string.please_enter_last_serial), connect(form));
        type(form, R.id.etSerial6Number, "000022");
        assertEquals(string(R.string.please_enter_kit_phone_number), connect(form));
        type(form, R.id.etPhoneNumberKit, "0979000222");
        click(form, R.id.btnConnect);

        // The six digits 000022 pick the SIM whose full serial, 8985506100000000022, ends in them.
        assertEquals("The number 0975432199 is now connected to the SIM 8985506100000000022.", alert());
        assertEquals("connected", gateway.state.find("connect_number", "isdn", "0975432199").get("status"));
        // Without an ID, the stored idNumber is empty, which shows as nothing between the commas,
        // and the order PIN is kept.
        assertEquals("[1, , 246810]", subscriber("0975432199", "typeConnect", "idNumber", "pin"));
        closed(search);
    }

    @Test
    public void connectPurchasedNiceNumber() throws Exception {
        // The purchased number is reached through Buy number and then My numbers. The main looper
        // is advanced 300 ms before the first tab is read.
        Activity buyNumber = menu(login("0971000004", "digital321"), R.string.buy_number);
        Activity myNumbers = clickRow(buyNumber, R.id.rc_buy_number, string(R.string.buy_number_my_number));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        row(tab(myNumbers, 0).findViewById(R.id.rc_buy_number), "0975678910").performClick();
        // Register on the chosen number starts the subscriber screen with the number filled in and
        // the field disabled.
        myNumbers.findViewById(R.id.btn_register).performClick();
        Activity subscriber = follow(myNumbers);

        View screen = subscriber.getWindow().getDecorView();
        assertEquals("0975678910", text(screen, R.id.editText_phone_number));
        assertFalse(screen.findViewById(R.id.editText_phone_number).isEnabled());
        // Product and reason are picked by hand. Searching then lists the purchased number, and
        // tapping its row opens the form.
        pick(screen.findViewById(R.id.spProduct), "Nice number prepaid");
        pick(screen.findViewById(R.id.spReason), "Connect a nice number");
        click(screen, R.id.btn_search);
        row(screen.findViewById(R.id.rcSubscriber), "0975678910").performClick();
        idle();

        // As in the normal tab, the ID choice is hidden; a driver's licence serves as the ID.
        assertEquals(View.GONE, screen.findViewById(R.id.radioGroupConnectSub).getVisibility());
        takeId(subscriber, R.id.btnDriverLicenseCard, "020304050");
        type(screen, R.id.etFullname, "LIM DARA");
        birthDate(screen, 1988, 0, 15);
        type(screen, R.id.etSerial, "8985506100000000041");
        click(screen, R.id.btnConnect);

        assertEquals("The number 0975678910 is now connected to the SIM 8985506100000000041.", alert());
        // For a nice number, the nice_number row moves to registered.
        assertEquals("registered", gateway.state.find("nice_number", "isdn", "0975678910").get("status"));
        closed(subscriber);
        // The subscriber screen's result code and intent are handed to My numbers as if it had
        // returned. The pager then moves to the second tab, which lists the number first.
        shadowOf(myNumbers).receiveResult(subscriber.getIntent(), shadowOf(subscriber).getResultCode(), shadowOf(subscriber).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, ((ViewPager) myNumbers.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("0975678910", text(show(tab(myNumbers, 1).findViewById(R.id.rc_buy_number), 0), R.id.tv_phone_number));
    }

    @Test
    public void searchChecksEachEntryAndTheOrderPin() {
        // A product without reasons: choosing it leaves no reason to choose.
        gateway.state.rows("connect_product").add(Map.of("kind", "prepaid", "productCode", "PRE_PLAIN", "productName", "Prepaid Plain"));
        Activity main = login("0971000001", "agent123");
        Activity search = menu(main, R.string.connect_subscriber);
        View normal = tab(search, 0);
        // On an empty form the checks run phone number, then product, then reason, and each shows
        // its own toast until it is given.
        click(normal, R.id.btn_search);
        assertToast(R.string.please_enter_a_valid_phone_number);
        type(normal, R.id.editText_phone_number, "5432");
        click(normal, R.id.btn_search);
        assertToast(R.string.please_select_a_product);
        pick(normal.findViewById(R.id.spProduct), "Prepaid Data 4G");
        click(normal, R.id.btn_search);
        assertToast(R.string.please_select_a_reason);
        pick(normal.findViewById(R.id.spReason), "New data subscriber");
        click(normal, R.id.btn_search);
        RecyclerView list = normal.findViewById(R.id.rcSubscriber);
        // 5432 matches a single free number, 0975432100; 0888 matches none and gets a toast.
        assertEquals("1 0975432100", list.getAdapter().getItemCount() + " " + text(show(list, 0), R.id.tvPhoneNumber));
        type(normal, R.id.editText_phone_number, "0888");
        click(normal, R.id.btn_search);
        assertEquals("No free number matches your search.", toast());
        // Picking the product that has no reasons leaves the reason list empty.
        pick(normal.findViewById(R.id.spProduct), "Prepaid Plain");
        assertTrue(((MaterialSpinner) normal.findViewById(R.id.spReason)).getItems().isEmpty());

        // The ordered tab with an empty PIN asks for the PIN, and an unknown PIN gets an alert.
        View ordered = search(search, 1, "5432", "", "Prepaid Basic", "New subscriber");
        assertToast(R.string.please_enter_a_valid_pin_number);
        type(ordered, R.id.edPin, "111111");
        click(ordered, R.id.btn_search);
        assertEquals("No order has this PIN.", alert());
        // With the product that has no reasons, the search stops at the reason check.
        pick(ordered.findViewById(R.id.spProduct), "Prepaid Plain");
        assertTrue(((MaterialSpinner) ordered.findViewById(R.id.spReason)).getItems().isEmpty());
        click(ordered, R.id.btn_search);
        assertToast(R.string.please_select_a_reason);

        // Offline the products don't load, and a search asks for one.
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The network is off only while the screen opens and is back on for the search, so only
        // the product loading runs offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ordered = tab(menu(main, R.string.connect_subscriber), 1);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        type(ordered, R.id.editText_phone_number, "5432");
        type(ordered, R.id.edPin, "246810");
        click(ordered, R.id.btn_search);
        assertToast(R.string.please_select_a_product);
    }

    private Activity openConnect(String isdn, String password) {
        return menu(login(isdn, password), R.string.connect_subscriber);
    }

    /** Fills a tab of the search screen (PIN only in the ordered tab) and taps Search; returns the tab. */
    private static View search(Activity search, int position, String isdn, String pin, String product, String reason) {
        View tab = tab(search, position);
        type(tab, R.id.editText_phone_number, isdn);
        // Only position 1, the ordered tab, has a PIN field.
        if (position == 1) {
            type(tab, R.id.edPin, pin);
        }
        pick(tab.findViewById(R.id.spProduct), product);
        pick(tab.findViewById(R.id.spReason), reason);
        click(tab, R.id.btn_search);
        return tab;
    }

    /**
     * Moves the pager and idles so the fragment at that position has built its view, then takes
     * that view from the fragment TabAdapter returns.
     */
    private static View tab(Activity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        pager.setCurrentItem(position);
        idle();
        return ((TabAdapter) pager.getAdapter()).getFragment(position).getView();
    }

    /** From the connect form: the ID type, both photos from the camera and the number (each checked); back on the form. */
    private void takeId(Activity host, int type, String idNumber) throws Exception {
        // Done is tapped three times: it refuses first with no photos and then with no number, and
        // the ID number is typed last so both refusals are seen.
        View screen = host.getWindow().getDecorView();
        click(screen, R.id.tvIdNumberOverlay);
        click(screen, type);
        click(screen, R.id.btnDone);
        assertToast(R.string.screens_take_id_photos);
        photo(host, R.id.imgFrontSide);
        photo(host, R.id.imgBackSide);
        click(screen, R.id.btnDone);
        assertToast(R.string.err_id_number_invalid);
        type(screen, R.id.etIdNumber, idNumber);
        click(screen, R.id.btnDone);
    }

    /**
     * Converts the zero-based month to LocalDate's 1 to 12 before pickDate. For example, 1988, 0,
     * 15 gives 15 January 1988.
     */
    private static void birthDate(View form, int year, int month, int day) {
        click(form, R.id.imgCalendar);
        pickDate(LocalDate.of(year, month + 1, day));
    }

    /** Taps Connect; returns the toast it shows. */
    private static String connect(View form) {
        click(form, R.id.btnConnect);
        return toast();
    }

    /**
     * Reads the connect_subscriber row for isdn and builds "[v1, v2, ...]". The first value opens
     * with "[" and later ones get ", ". A missing column appends null, and with no columns the
     * result is just "]".
     */
    private String subscriber(String isdn, String... columns) {
        Map<String, String> row = gateway.state.find("connect_subscriber", "isdn", isdn);
        StringBuilder values = new StringBuilder();
        for (String column : columns) {
            values.append(values.length() == 0 ? "[" : ", ").append(row.get(column));
        }
        return values.append("]").toString();
    }

    /** OK on the success message closes the screen; the system then destroys it, as Android does. */
    private static void closed(Activity screen) {
        // Presses the positive button of the latest alert; after idling the screen must be
        // finishing. Pause, stop and destroy are then called through Instrumentation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnDestroy(screen);
    }

    /**
     * Sets the text directly on the view with that id, with no key events.
     */
    private static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
