package com.alnerix.mdealer.registerSub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.registerSubStep.RegisterSubCheckFragment;
import com.alnerix.mdealer.registerSubStep.RegisterSubStepThree;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CheckSimTest extends RegisterTest {
    @Test
    public void serialWithPukOpensIdType() {
        Activity register = registerSim("0971000002", "dealer456");
        click(register, R.id.imgCheckboxScan);
        type(register, R.id.editText_inputSerial, "8985508200000000021");
        click(register, R.id.btn_next);
        assertEquals(context.getString(R.string.empty_puk), ShadowToast.getTextOfLatestToast());
        type(register, R.id.editTxtPUK, "12345678");
        click(register, R.id.btn_next);
        assertTrue(dialogText(), dialogText().contains(context.getString(R.string.wrong_puk)));
        type(register, R.id.editTxtPUK, "22222221");
        click(register, R.id.btn_next);
        assertTrue(step(register) instanceof RegisterSubStepThree);
    }
}
