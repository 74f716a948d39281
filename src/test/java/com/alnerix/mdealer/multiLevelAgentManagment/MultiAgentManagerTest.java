package com.alnerix.mdealer.multiLevelAgentManagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MultiAgentManagerTest extends AgentAppTest {
    @Test
    public void dashboardShowsBalanceAndFiguresOfEachPeriod() {
        Activity screen = dashboard();
        assertTrue(screen instanceof MultiAgentManagerActivity);
        assertEquals("097 100 0002", text(screen, R.id.text_phone_number));
        assertEquals(List.of("Transfer 1 $50", "Top-up 1 $5", "Receive 0 $0", "PIN code 0 $0"), figures(screen));
        ((Spinner) screen.findViewById(R.id.spinner_filter)).setSelection(1);
        idle();
        assertEquals(List.of("Transfer 2 $170", "Top-up 8 $15", "Receive 1 $80", "PIN code 2 $6"), figures(screen));
        ((Spinner) screen.findViewById(R.id.spinner_filter)).setSelection(2);
        idle();
        assertEquals(List.of("Transfer 2 $170", "Top-up 9 $25", "Receive 1 $80", "PIN code 3 $8"), figures(screen));

        assertEquals("******", text(screen, R.id.text_amount));
        screen.findViewById(R.id.btn_visible).performClick();
        assertEquals("1,500", text(screen, R.id.text_amount));
        screen.findViewById(R.id.btn_visible).performClick();
        assertEquals("******", text(screen, R.id.text_amount));
    }

    private static List<String> figures(Activity screen) {
        List<String> figures = new ArrayList<>();
        for (View row : rows(screen.findViewById(R.id.recycler_dealer_info))) {
            figures.add(text(row, R.id.text_title) + " " + text(row, R.id.text_transaction_time) + " "
                    + text(row, R.id.text_total_amount));
        }
        return figures;
    }
}
