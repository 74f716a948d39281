/*
 * Checks step one of SIM registration on its own: a typed serial with its PUK, then each
 * validation in turn. registerSim logs in and opens the screen. Each tap on Next is answered by a
 * toast, a dialog or the next step's fragment, and the test asserts which one appears.
 */
package com.alnerix.mdealer.registerSub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.registerSubStep.RegisterSubStepThree;

import org.junit.Test;

public class CheckSimTest extends RegisterTest {
    @Test
    public void serialWithPukOpensIdType() {
        Activity register = registerSim("0971000002", "dealer456");
        // An empty PUK is caught at once as a toast. The PUK 12345678 is refused as wrong, while
        // 22222221, given with serial ...021, opens step three.
        checkSim(register, "8985508200000000021", "");
        assertToast(R.string.empty_puk);
        type(register, R.id.editTxtPUK, "12345678");
        click(register, R.id.btn_next);
        assertDialog(R.string.wrong_puk);
        type(register, R.id.editTxtPUK, "22222221");
        click(register, R.id.btn_next);
        assertTrue(step(register) instanceof RegisterSubStepThree);
    }

    @Test
    public void eachCheckShowsItsMessage() {
        Activity register = registerSim("0971000002", "dealer456");
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, Next gives a connection dialog. The saved NetworkInfo is put
        // back so that the later checks get past it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(register, R.id.btn_next);
        assertDialog(R.string.error_connect_internet);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(register, R.id.btn_next);
        // Online, Next with nothing entered asks for step one's input.
        assertToast(R.string.step_1_des_register);
        // The checkbox turns scanning off, and Next with no serial then gives scan_serial_error.
        click(register, R.id.imgCheckboxScan);
        click(register, R.id.btn_next);
        assertToast(R.string.scan_serial_error);
        type(register, R.id.editText_inputSerial, "");
        // The number entry is opened and given a six-digit number, which is refused as
        // invalid_isdn.
        click(register, R.id.linear_inputIsdn);
        type(register, R.id.editText_inputIsdn, "012345");
        click(register, R.id.btn_next);
        assertToast(R.string.invalid_isdn);
        // Gateway answers come as dialogs: 0971500024 is already registered, and for this dealer
        // 0971500011 is not found.
        type(register, R.id.editText_inputIsdn, "0971500024");
        type(register, R.id.editTxtPUK, "22222224");
        click(register, R.id.btn_next);
        assertDialog(R.string.gw_register_sim_registered);
        type(register, R.id.editText_inputIsdn, "0971500011");
        click(register, R.id.btn_next);
        assertDialog(R.string.gw_register_sim_not_found);
    }
}
