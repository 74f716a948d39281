package com.alnerix.mdealer.buyNumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The nice-number jobs start from Home's "Buy number" menu of the "_DA_" dealer. */
public abstract class NiceNumberAppTest extends AppTest {
    /** Logs in as the "_DA_" dealer and opens Buy number, then the given entry of its menu. */
    protected Activity openBuyNumber(String entry) {
        Activity main = login("0971000004", "digital321");
        Activity buyNumber = clickRow(main, R.id.rc_main_menu, context.getString(R.string.buy_number));
        return clickRow(buyNumber, R.id.rc_buy_number, entry);
    }

    /** Clicks the row of the list that shows the text and follows the screen it opens. */
    protected Activity clickRow(Activity screen, int listId, String text) {
        row(screen.findViewById(listId), text).performClick();
        return follow(screen);
    }

    /** The row of the list that shows the text, scrolled into view. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = show(list, i);
            if (holder != null && texts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("No row shows " + text + " in " + rows(list));
    }

    /** The first text of each row of the list, all rows scrolled through. */
    protected static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(show(list, i).itemView).get(0));
        }
        return rows;
    }

    /** Scrolls down the list as a finger would, which loads the next page when its end is shown. */
    protected static void scrollDown(RecyclerView list) {
        show(list, list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 1);
        idle();
    }

    /** Lets the tab that became visible load (it posts its load 200 ms later). */
    protected static void tabShown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    protected Map<String, String> number(String isdn) {
        return gateway.state.find("nice_number", "isdn", isdn);
    }

    private static RecyclerView.ViewHolder show(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position);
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
