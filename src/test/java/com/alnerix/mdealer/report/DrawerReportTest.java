package com.alnerix.mdealer.report;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.cashin.EmoneyTest;
import com.alnerix.mdealer.slidingmenu.model.NavDrawerItem;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

/** Steps of the drawer's reports: the drawer, the fragment in the frame, date pickers, list rows. */
public abstract class DrawerReportTest extends EmoneyTest {
    /** Logs in as 0971000002, opens the drawer item with this title; returns the fragment's view. */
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

    /** Taps the date field and picks the day so many days from today. */
    protected static void pick(Activity screen, int field, int days) {
        click(screen, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(days);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The main screen comes back on top (the screen over it finished): it pauses and resumes. */
    protected static void resume(Activity main) {
        ReflectionHelpers.callInstanceMethod(main, "performPause");
        ReflectionHelpers.callInstanceMethod(main, "performResume", ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "back"));
        idle();
    }

    /** Scrolls the list to its end, as the user's scrolling stops there. */
    protected static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        list.layout(0, 0, 720, 1280);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }
}
