package com.alnerix.mdealer.buyNumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.myNumber.MyNumberActivity;
import com.alnerix.mdealer.simStore.SimStoreActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class BuyNumberTest extends NiceNumberAppTest {
    @Test
    public void buyNiceNumber() {
        Activity store = openBuyNumber(context.getString(R.string.buy_number_sim_store));
        Activity list = search(store, "888", "");
        RecyclerView numbers = list.findViewById(R.id.rc_buy_number);
        assertEquals(Arrays.asList("0978888888", "0978668888"), rows(numbers));

        Activity detail = clickRow(list, R.id.rc_buy_number, "0978888888");
        assertEquals("Total:  $89.10", ((TextView) detail.findViewById(R.id.tv_total_amount)).getText().toString());
        detail.findViewById(R.id.btn_confirm).performClick();
        Activity confirm = follow(detail);
        confirm.findViewById(R.id.btn_confirm).performClick();
        idle();

        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("Number 0978888888 bought successfully", ((TextView) success.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("$89.10 was paid from your balance. The number is now in your stock.",
                ((TextView) success.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("stock", number("0978888888").get("status"));
        assertEquals("510.90", gateway.state.dealer("0971000004").get("balanceUSD"));
        success.findViewById(R.id.btn_continue).performClick();
        assertTrue(follow(confirm) instanceof SimStoreActivity);

        assertEquals(Arrays.asList("0978668888"), rows(search(store, "888", "").findViewById(R.id.rc_buy_number)));
        store.finish();
        Activity myNumbers = clickRow(store, R.id.rc_buy_number, "x");
    }

    private Activity search(Activity store, String first, String second) {
        ((EditText) store.findViewById(R.id.edt_first)).setText(first);
        ((EditText) store.findViewById(R.id.edt_second)).setText(second);
        store.findViewById(R.id.btn_search).performClick();
        return follow(store);
    }
}
