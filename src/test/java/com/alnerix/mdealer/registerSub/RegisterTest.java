package com.alnerix.mdealer.registerSub;

import android.app.Activity;
import android.app.Fragment;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;

import org.junit.Before;

import java.lang.reflect.Field;

/** Shared steps of the SIM registration tests: Home's Register SIM item, step one, the step shown. */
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
        return menu(login(isdn, password), R.string.btn_register_sim);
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
}
