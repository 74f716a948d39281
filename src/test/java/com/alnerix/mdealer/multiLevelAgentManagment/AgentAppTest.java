package com.alnerix.mdealer.multiLevelAgentManagment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The agent jobs start from Home's "Multi-level agent management" menu of the level-2 dealer 0971000002. */
public abstract class AgentAppTest extends AppTest {
    protected static final String DEALER = "0971000002";

    /** Logs in from the app's start and opens the agent dashboard from Home's menu. */
    protected Activity dashboard() {
        return dashboard(DEALER, "dealer456");
    }

    protected Activity dashboard(String isdn, String password) {
        Activity main = login(isdn, password);
        for (View item : rows(main.findViewById(R.id.rc_main_menu))) {
            if (((TextView) item.findViewById(R.id.tvTitle)).getText().toString()
                    .equals(context.getString(R.string.multi_level_agent_manager))) {
                return click(main, item);
            }
        }
        throw new AssertionError("No agent menu");
    }

    /** Clicks the view of the screen and follows the screen it opens. */
    protected Activity click(Activity screen, View view) {
        view.performClick();
        return follow(screen);
    }

    protected Activity click(Activity screen, int id) {
        return click(screen, screen.findViewById(id));
    }

    /** The rows of the list, each laid out as the user sees it when scrolled to. */
    protected static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            scrollTo(list, i);
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    protected static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    protected static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    /** The text of the view in the dialog shown last. */
    protected static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    protected static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Types the digits on the PIN sheet that is open. */
    protected static void pin(String digits) {
        int[] keys = {R.id.pin_0, R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4, R.id.pin_5, R.id.pin_6, R.id.pin_7,
                R.id.pin_8, R.id.pin_9};
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (char digit : digits.toCharArray()) {
            sheet.findViewById(keys[digit - '0']).performClick();
        }
        idle();
    }

    /** The OTP the stand-in sent for the dealer's pending transaction. */
    protected String otp() {
        return gateway.state.find("digitalPending", "msisdn", DEALER).get("otp");
    }

    protected String balance(String isdn) {
        return gateway.state.dealer(isdn).get("balanceUSD");
    }
}
