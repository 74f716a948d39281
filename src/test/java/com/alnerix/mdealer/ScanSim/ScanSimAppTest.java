package com.alnerix.mdealer.ScanSim;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.barcodeReader.ReadBarcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The scan-SIM jobs of the level-2 dealer 0971000002, whose agent point is at 11.5683, 104.9211. */
public abstract class ScanSimAppTest extends AppTest {
    protected static final String DEALER = "0971000002";

    /** The device: the location permission, GPS, a fix (when latitude is not 0) and the scanner's beep. */
    protected void device(boolean permission, boolean gps, double latitude, double longitude) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        if (permission) {
            shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        if (latitude != 0) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
        }
    }

    /** Logs in 20 m from the agent point and opens Scan SIM from Home's menu. */
    protected Activity scanSim() {
        device(true, true, 11.568450, 104.921200);
        return menu(login(DEALER, "dealer456"), R.string.scan_sim_dealer);
    }

    /** Clicks the item of Home's menu with this title and returns the screen that opens. */
    protected Activity menu(Activity main, int title) {
        for (View item : rows(main.findViewById(R.id.rc_main_menu))) {
            if (context.getString(title).equals(text(item, R.id.tvTitle))) {
                return click(main, item);
            }
        }
        throw new AssertionError("no menu item " + context.getString(title));
    }

    protected static void scan(ReadBarcode reader, String text) {
        reader.handleResult(new Result(text, null, null, BarcodeFormat.CODE_128));
        idle();
    }

    protected Activity click(Activity screen, int id) {
        return click(screen, screen.findViewById(id));
    }

    protected Activity click(Activity screen, View view) {
        view.performClick();
        return follow(screen);
    }

    /** The rows of the list, each laid out as the user sees it when scrolled to. */
    protected static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Today plus the given days, as the date fields show it (dd/MM/yyyy). */
    protected static String day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
    }
}
