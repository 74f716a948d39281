package com.alnerix.mdealer.buyNumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
            buyNumber = menu(login("0971000004", "digital321"), R.string.buy_number);
        }
        return clickRow(buyNumber, R.id.rc_buy_number, context.getString(entry));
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
}
