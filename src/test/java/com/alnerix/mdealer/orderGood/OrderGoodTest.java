package com.alnerix.mdealer.orderGood;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.cashin.EmoneyTest;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;

import java.util.Map;

public class OrderGoodTest extends EmoneyTest {
    @Test
    public void orderOfTheChosenGoodsIsSentAndTheFormCleared() {
        Activity screen = menu(R.string.order_good);
        MaterialSpinner types = screen.findViewById(R.id.spinnerOrderGood);
        assertEquals("[4G SIM cards, Scratch cards $1, Scratch cards $5, Posters and leaflets]", types.getItems().toString());
        pick(types, "Scratch cards $5");
        type(screen, R.id.edQuantity, "150");
        type(screen, R.id.edNote, "For the new shop");
        click(screen, R.id.btnSubmit);
        assertAlert(context.getString(R.string.error_order_goods_success));
        clickDialogButton(context.getString(R.string.ok));
        assertEquals("", text(screen, R.id.edQuantity) + text(screen, R.id.edNote));
        Map<String, String> order = gateway.state.rows("order_goods").get(0);
        assertEquals("0971000002 SCRATCH_5 150 For the new shop", order.get("dealer") + " " + order.get("goodsType") + " "
                + order.get("quantity") + " " + order.get("note"));
    }

    @Test
    public void quantityNoteTypeAndTheGatewaysRulesAreChecked() {
        Activity screen = menu(R.string.order_good);
        click(screen, R.id.btnSubmit);
        assertToast(R.string.input_quantity);
        type(screen, R.id.edQuantity, "0");
        click(screen, R.id.btnSubmit);
        assertToast(R.string.QUANTITY_OVER);
        type(screen, R.id.edQuantity, "-5");
        click(screen, R.id.btnSubmit);
        assertToast(R.string.input_validate_note);
        type(screen, R.id.edNote, "Weekly stock");
        click(screen, R.id.btnSubmit);
        assertAlert(context.getString(R.string.gw_order_invalid));
        type(screen, R.id.edQuantity, "501");
        click(screen, R.id.btnSubmit);
        assertAlert(context.getString(R.string.gw_order_invalid));
        type(screen, R.id.edQuantity, "500");
        click(screen, R.id.btnSubmit);
        assertAlert(context.getString(R.string.error_order_goods_success));
        click(screen, R.id.btnSubmit);
        assertAlert(context.getString(R.string.error_not_order_goods_already));

        gateway.state.rows("order_type").clear();
        screen = menu(R.string.order_good);
        type(screen, R.id.edQuantity, "10");
        type(screen, R.id.edNote, "Weekly stock");
        click(screen, R.id.btnSubmit);
        assertToast(R.string.null_values);
    }

    private static void pick(MaterialSpinner spinner, String item) {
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
}
