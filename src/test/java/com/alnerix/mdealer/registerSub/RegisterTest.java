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
import com.alnerix.mdealer.common.SharedData;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Shared steps of the SIM registration tests: Home's Register SIM item, step one, the step shown, dialogs. */
public abstract class RegisterTest extends AppTest {
    /** As in a new app process, the flow's shared state starts empty. */
    @Before
    public void newProcess() throws Exception {
        Field instance = SharedData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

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

    /** Step one by a level-2 dealer: typed in (not scanned), the serial and its PUK, Next. */
    protected static void checkSim(Activity register, String serial, String puk) {
        click(register, R.id.imgCheckboxScan);
        type(register, R.id.editText_inputSerial, serial);
        type(register, R.id.editTxtPUK, puk);
        click(register, R.id.btn_next);
    }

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

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** All the text of the dialog shown last. */
    protected static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
