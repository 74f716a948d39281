package com.alnerix.mdealer.cashin;

import android.app.Activity;

import com.alnerix.mdealer.AppTest;

import java.util.List;
import java.util.Map;

/** Shared steps of the e-money tests: Home's menu as the level-2 dealer and the stand-in's state. */
public abstract class EmoneyTest extends AppTest {
    /** Logs in as the level-2 dealer 0971000002, clicks the item of Home's menu with this title, returns what opens. */
    protected Activity menu(int title) {
        return menu(login("0971000002", "dealer456"), title);
    }

    /** The newest transaction at the stand-in; its "otp" is what the SMS would bring. */
    protected Map<String, String> lastTransaction() {
        List<Map<String, String>> rows = gateway.state.rows("emoneyTrans");
        return rows.get(rows.size() - 1);
    }

    protected String dealer(String column) {
        return gateway.state.dealer("0971000002").get(column);
    }
}
