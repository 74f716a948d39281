/*
 * Drives the order-goods screen and checks each submit by the dialog or message it shows, while
 * the rows stored in gateway.state show what was sent. The first test fills the form with a pick
 * from the spinner and typed fields, then checks that the form empties after the success dialog.
 * The second test walks the screen's own input checks in the order it reports them. It then goes
 * through the gateway's refusals and ends with an empty order-type table.
 */
package com.alnerix.mdealer.orderGood;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.report.ReportScreensTest;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;

import java.util.Map;

public class OrderGoodTest extends ReportScreensTest {
    @Test
    public void orderOfTheChosenGoodsIsSentAndTheFormCleared() {
        Activity screen = menu(R.string.order_good);
        MaterialSpinner types = screen.findViewById(R.id.spinnerOrderGood);
        // The spinner lists the labels, but the stored row holds "SCRATCH_5" for "Scratch cards
        // $5", so the screen sends a code rather than the label shown.
        assertEquals("[4G SIM cards, Scratch cards $1, Scratch cards $5, Posters and leaflets]", types.getItems().toString());
        pick(types, "Scratch cards $5");
        type(screen, R.id.edQuantity, "150");
        type(screen, R.id.edNote, "For the new shop");
        clickAlerts(screen, R.id.btnSubmit, context.getString(R.string.error_order_goods_success));
        clickDialogButton(context.getString(R.string.ok));
        // Both fields are joined so that one assert proves each of them is empty once OK has
        // closed the success dialog.
        assertEquals("", text(screen, R.id.edQuantity) + text(screen, R.id.edNote));
        // The first row of "order_goods" is the order just sent, and its dealer column must hold
        // 0971000002.
        Map<String, String> order = gateway.state.rows("order_goods").get(0);
        assertEquals("0971000002 SCRATCH_5 150 For the new shop", order.get("dealer") + " " + order.get("goodsType") + " "
                + order.get("quantity") + " " + order.get("note"));
    }

    @Test
    public void quantityNoteTypeAndTheGatewaysRulesAreChecked() {
        Activity screen = menu(R.string.order_good);
        clickSays(screen, R.id.btnSubmit, R.string.input_quantity);
        // Both 99999999999 and 0 give QUANTITY_OVER. The value -5 passes that check and stops at
        // the missing note, so the screen checks quantity before the note.
        type(screen, R.id.edQuantity, "99999999999");
        clickSays(screen, R.id.btnSubmit, R.string.QUANTITY_OVER);
        type(screen, R.id.edQuantity, "0");
        clickSays(screen, R.id.btnSubmit, R.string.QUANTITY_OVER);
        type(screen, R.id.edQuantity, "-5");
        clickSays(screen, R.id.btnSubmit, R.string.input_validate_note);
        type(screen, R.id.edNote, "Weekly stock");
        // Once a note is given, -5 reaches the gateway and is refused, and so is 501. The value
        // 500 is accepted, so the gateway's bound takes 500 and refuses 501.
        clickAlerts(screen, R.id.btnSubmit, context.getString(R.string.gw_order_invalid));
        type(screen, R.id.edQuantity, "501");
        clickAlerts(screen, R.id.btnSubmit, context.getString(R.string.gw_order_invalid));
        type(screen, R.id.edQuantity, "500");
        clickAlerts(screen, R.id.btnSubmit, context.getString(R.string.error_order_goods_success));
        // Sending the same order again is refused with error_not_order_goods_already.
        clickAlerts(screen, R.id.btnSubmit, context.getString(R.string.error_not_order_goods_already));

        // With the order-type table emptied, the screen is opened again and a filled form is
        // stopped with null_values.
        gateway.state.rows("order_type").clear();
        screen = menu(R.string.order_good);
        type(screen, R.id.edQuantity, "10");
        type(screen, R.id.edNote, "Weekly stock");
        clickSays(screen, R.id.btnSubmit, R.string.null_values);
    }
}
