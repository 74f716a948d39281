/*
 * Hosts the sub-registration steps as fragments swapped into R.id.frame_container, starting at the
 * step index passed in the "pos" extra. The back key is fully overridden: it reads
 * SharedData.register_saveBack and either returns to MainActivity or redisplays the step one index
 * lower. Both paths go through displayView, which maps an index from 0 to 4 onto a step fragment.
 */
package com.alnerix.mdealer.registerSub;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.registerSubStep.RegisterSubCheckFragment;
import com.alnerix.mdealer.registerSubStep.RegisterSubStepFour;
import com.alnerix.mdealer.registerSubStep.RegisterSubStepFourBackSide;
import com.alnerix.mdealer.registerSubStep.RegisterSubStepOne;
import com.alnerix.mdealer.registerSubStep.RegisterSubStepThree;

public class RegisterSub extends Activity{

    /**
     * Starting step index; 0 selects RegisterSubStepOne when no "pos" extra is supplied.
     */
    private Integer pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_sub);

        Intent intent = getIntent();

        // The extra is read as a String, so Integer.valueOf throws NumberFormatException if it is
        // not numeric.
        if (intent.getStringExtra("pos") != null) {
            pos = Integer.valueOf(intent.getStringExtra("pos"));
        }
        // When the activity is recreated, the framework restores the fragment already in the
        // container, so a new one is only added on first creation.
        if (savedInstanceState == null) {
            displayView(pos);
        }
    }

    @Override
    public void onBackPressed(){

        //Save state register
        int reg = SharedData.getInstance().register_saveBack;
        // super.onBackPressed is never called, so the system back key never pops the fragment back
        // stack here.
        if (reg == 0){
             startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }else{
            // For example, register_saveBack 3 gives index 2, which shows RegisterSubStepFour.
            // This local pos leaves the field unchanged.
            int pos = reg - 1;
            displayView(pos);
        }
    }

    private void displayView(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0: /* Step one */
                fragment = new RegisterSubStepOne();
                break;

            case 1: /* Step three */
                fragment = new RegisterSubStepThree();
                break;

            case 2: /* Step four side one */
                fragment = new RegisterSubStepFour();
                break;

            case 3: /* Step four side two */
                fragment = new RegisterSubStepFourBackSide();
                break;
            case 4: /* Check ID number */
                fragment = new RegisterSubCheckFragment();
                break;

            default:
                break;
        }

        // An index outside 0 to 4 leaves fragment null, so only an error is logged and the current
        // screen stays.
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).commit();
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }


}
