package com.alnerix.mdealer.report;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alnerix.mdealer.cashin.EmoneyTest;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.LocalDate;

/** Steps of the reports, orders, support and FTTH screens: drawer, date pickers, lists. */
public abstract class ReportScreensTest extends EmoneyTest {
    /** Logs in as 0971000002, taps the drawer item with this title; returns the view of the fragment shown. */
    protected View drawer(int title) {
        return drawer(login("0971000002", "dealer456"), title).getView();
    }

    /** Clicks the button and asserts the message of the alert it shows. */
    protected static void clickAlerts(Activity screen, int button, String message) {
        click(screen, button);
        assertAlert(message);
    }

    /** Taps the date field and picks the day so many days from today. */
    protected static void pick(Activity screen, int field, int days) {
        click(screen, field);
        pickDate(LocalDate.now().plusDays(days));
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
