package com.alnerix.mdealer.buyNumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.subscriber.TabAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The nice-number jobs: the "_DA_" dealer logs in and opens Buy number from Home's menu, then an entry of it. */
public abstract class NiceNumberAppTest extends AppTest {
    protected Activity buyNumber;

    protected Activity open(int entry) {
        if (buyNumber == null) {
            buyNumber = clickRow(login("0971000004", "digital321"), R.id.rc_main_menu, context.getString(R.string.buy_number));
        }
        return clickRow(buyNumber, R.id.rc_buy_number, context.getString(entry));
    }

    protected Activity clickRow(Activity screen, int listId, String text) {
        row(screen.findViewById(listId), text).performClick();
        return follow(screen);
    }

    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(show(list, i)).contains(text)) {
                return show(list, i);
            }
        }
        throw new AssertionError("No row shows " + text + " in " + rows(list));
    }

    /** The phone number of each row ("" for a row without one). */
    protected static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView isdn = show(list, i).findViewById(R.id.tv_phone_number);
            rows.add(isdn == null ? "" : isdn.getText().toString());
        }
        return rows;
    }

    /** Scrolls down from the top as a finger would; the list loads its next page when its end shows. */
    protected static void scrollDown(RecyclerView list) {
        show(list, 0);
        list.scrollBy(0, 10000);
        idle();
    }

    protected static RecyclerView list(Activity screen, int tab) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        return ((TabAdapter) pager.getAdapter()).getFragment(tab).getView().findViewById(R.id.rc_buy_number);
    }

    protected static RecyclerView showTab(Activity screen, int tab) {
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(tab);
        tabShown();
        return list(screen, tab);
    }

    /** A tab that becomes visible loads its list 200 ms later. */
    protected static void tabShown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    protected Map<String, String> number(String isdn) {
        return gateway.state.find("nice_number", "isdn", isdn);
    }

    protected String balance() {
        return gateway.state.dealer("0971000004").get("balanceUSD");
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static View show(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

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
}
