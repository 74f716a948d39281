package com.alnerix.mdealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.barcodeReader.ReadBarcode;
import com.alnerix.mdealer.slidingmenu.model.NavDrawerItem;
import com.alnerix.ws.gateway.Gateway;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Base of the app's tests: the gateway stand-in runs in-process and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected Gateway gateway;
    protected Context context;
    private static Path storage;
    private static final int[] DIGITS = {R.id.pin_0, R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4, R.id.pin_5,
            R.id.pin_6, R.id.pin_7, R.id.pin_8, R.id.pin_9};

    @Before
    public void startGateway() throws Exception {
        // As on a device, one external storage for the whole run (FileProvider keeps the roots it read first),
        // holding the public folders (Pictures, Download).
        storage = storage == null ? Files.createTempDirectory("mdealer-storage") : storage;
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // The media player knows the length of the app's sounds (the scanner's beep).
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(300, 0));
        gateway = Gateway.start(0);
        System.setProperty("mdealer.gateway", "http://127.0.0.1:" + gateway.port());
        System.setProperty("mdealer.vision", "http://127.0.0.1:" + gateway.port() + "/");
        System.setProperty("mdealer.files", "http://127.0.0.1:" + gateway.port() + "/files/");
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Starts the app as the launcher does and follows the Activities it opens; returns the screen that stays. */
    protected Activity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return follow(Robolectric.buildActivity(intentClass(intent), intent).setup().get());
    }

    /** Logs in from the app's start with phone and password; returns the screen that opens. */
    protected Activity login(String isdn, String password) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.editText_phone_number)).setText(isdn);
        ((EditText) login.findViewById(R.id.editText_passWord)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idle();
        clickDialogButton(context.getString(R.string.skip));
        return follow(login);
    }

    /** Clicks the button with this text in the dialog shown last, when it is still showing; returns whether it did. */
    protected static boolean clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
        if (button != null) {
            button.performClick();
            idle();
        }
        return button != null;
    }

    private static View find(View view, String text) {
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Follows the Activities that the given one starts, until one stays open (permission requests are passed over). */
    protected Activity follow(Activity activity) {
        idle();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null
                && (next.getComponent() != null || "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()))) {
            if (next.getComponent() != null) {
                activity = Robolectric.buildActivity(intentClass(next), next).setup().get();
                idle();
            }
        }
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String string(int id, Object... args) {
        return context.getString(id, args);
    }

    /** Clicks the item of Home's menu with this title; returns the screen that opens. */
    protected Activity menu(Activity main, int title) {
        RecyclerView grid = main.findViewById(R.id.rc_main_menu);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View item = show(grid, i);
            if (string(title).equals(text(item, R.id.tvTitle))) {
                return open(main, item);
            }
        }
        throw new AssertionError("no menu item " + string(title));
    }

    /** Opens the drawer from Home's header and taps the entry with this title; returns the fragment shown. */
    protected Fragment drawer(Activity main, int title) {
        main.findViewById(R.id.imageView_openSlider).performClick();
        ListView list = main.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < list.getCount(); i++) {
            if (string(title).equals(((NavDrawerItem) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return main.getFragmentManager().findFragmentById(R.id.frame_container);
            }
        }
        throw new AssertionError("no drawer item " + string(title));
    }

    /** Clicks the view and follows the screens it opens; returns the one shown then (the same one when none). */
    protected Activity open(Activity screen, int id) {
        return open(screen, screen.findViewById(id));
    }

    protected Activity open(Activity screen, View view) {
        view.performClick();
        return follow(screen);
    }

    /** Clicks the row of the list that shows this text; returns the screen that opens. */
    protected Activity clickRow(Activity screen, int listId, String text) {
        return open(screen, row(screen.findViewById(listId), text));
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    protected static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Clicks the view with this id in the dialog shown last. */
    protected static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The texts of the view and of the views in it that are visible. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Scrolls the list to the row and lays it out, as the user sees it; returns the row. */
    protected static View show(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of the list that shows this text. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = show(list, i);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void assertToast(int message) {
        assertEquals(string(message), toast());
    }

    /** Clicks the button and asserts the toast it shows. */
    protected void clickSays(Activity screen, int button, int toast) {
        click(screen, button);
        assertToast(toast);
    }

    /** The message of the alert (info, warning) dialog shown last. */
    protected static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void assertAlert(String message) {
        assertEquals(message, alert());
    }

    /** All the text of the dialog shown last. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : shownText(dialog.getWindow().getDecorView());
    }

    private static String shownText(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(shownText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** The dialog shown last says this. */
    protected void assertDialog(int message, Object... args) {
        String text = dialogText();
        assertTrue(text, text.contains(string(message, args)));
    }

    /** Types the digits on the PIN sheet that is open. */
    protected static void pin(String digits) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (char digit : digits.toCharArray()) {
            sheet.findViewById(DIGITS[digit - '0']).performClick();
        }
        idle();
    }

    /** Lets the time go by. */
    protected static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Picks the day in the date picker shown last. */
    protected static void pickDate(LocalDate day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the spinner and taps the item. */
    protected static void pick(MaterialSpinner spinner, String item) {
        spinner.expand();
        ListView items = spinner.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Taps the picture's view; the camera writes its JPEG where the app asked, then the cropper returns it. */
    protected static void photo(Activity host, int view) throws IOException {
        click(host, view);
        Intent camera = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()));
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        crop(host);
    }

    /** The cropper the screen started returns the picture. */
    protected static void crop(Activity host) {
        Intent crop = shadowOf(host).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(host).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }

    /** The scanner the screen started reads the barcode (and beeps); its result goes back to the screen. */
    protected static void scan(Activity screen, String barcode) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        ReadBarcode scanner = Robolectric.buildActivity(ReadBarcode.class, started).setup().get();
        scanner.handleResult(new Result(barcode, null, null, BarcodeFormat.CODE_128));
        shadowOf(screen).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> intentClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
