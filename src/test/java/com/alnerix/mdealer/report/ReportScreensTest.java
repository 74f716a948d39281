package com.alnerix.mdealer.report;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.cashin.EmoneyTest;
import com.alnerix.mdealer.slidingmenu.model.NavDrawerItem;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.LocalDate;

/** Steps of the reports, orders, support and FTTH screens: drawer, date pickers, spinners, lists. */
public abstract class ReportScreensTest extends EmoneyTest {
    /** Logs in as 0971000002, taps the drawer item with this title; returns the view of the fragment shown. */
    protected View drawer(int title) {
        MainActivity main = (MainActivity) login("0971000002", "dealer456");
        main.openSlider();
        ListView list = main.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (context.getString(title).equals(((NavDrawerItem) list.getAdapter().getItem(i)).getTitle())) {
                shadowOf(list).performItemClick(i);
                idle();
                return main.getFragmentManager().findFragmentById(R.id.frame_container).getView();
            }
        }
        throw new AssertionError("no drawer item " + context.getString(title));
    }

    protected static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Clicks the button and asserts the toast it shows. */
    protected void clickSays(Activity screen, int button, int toast) {
        click(screen, button);
        assertToast(toast);
    }

    /** Clicks the button and asserts the message of the alert it shows. */
    protected static void clickAlerts(Activity screen, int button, String message) {
        click(screen, button);
        assertAlert(message);
    }

    /** Clicks the view and returns the screen it opens. */
    protected Activity open(Activity screen, int id) {
        click(screen, id);
        return follow(screen);
    }

    /** Taps the date field and picks the day so many days from today. */
    protected static void pick(Activity screen, int field, int days) {
        click(screen, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(days);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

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

    /** The screen under the one that finished comes back: it pauses and resumes. */
    protected static void resume(Activity main) {
        ReflectionHelpers.callInstanceMethod(main, "performPause");
        ReflectionHelpers.callInstanceMethod(main, "performResume", ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, "back"));
        idle();
    }

    /** Lays the list out this high (a list over 1280 shows all its rows). */
    protected static <T extends ViewGroup> T laidOut(T list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, height);
        return list;
    }

    /** Scrolls the list to its end, where the user's scrolling stops. */
    protected static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        laidOut(list, 1280);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }
}
