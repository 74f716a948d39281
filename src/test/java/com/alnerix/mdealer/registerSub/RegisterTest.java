package com.alnerix.mdealer.registerSub;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Shared steps of the SIM registration tests: Home's Register SIM item, the steps in RegisterSub, dialogs. */
public abstract class RegisterTest extends AppTest {
    /** Logs in and opens Register SIM from Home's menu. */
    protected Activity registerSim(String isdn, String password) {
        Activity main = login(isdn, password);
        RecyclerView grid = main.findViewById(R.id.rc_main_menu);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (context.getString(R.string.btn_register_sim).contentEquals(((TextView) item.findViewById(R.id.tvTitle)).getText())) {
                item.performClick();
                return follow(main);
            }
        }
        throw new AssertionError("no Register SIM item");
    }

    /** The step RegisterSub shows. */
    protected static Fragment step(Activity register) {
        idle();
        return register.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** All the text of the dialog shown last. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : text(dialog.getWindow().getDecorView());
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    protected Map<String, String> sim(String serial) {
        return gateway.state.find("register_sim", "serial", serial);
    }
}
