/*
 * Hosts the update-customer-profile steps as fragments in frame_container, starting at step 0. The
 * back key reads the shared step index SharedData.update_saveBack, which the step fragments set.
 * At 0 it starts MainActivity; otherwise it shows the previous step. displayView maps 0 and 1 to
 * step one and step two; any other position logs an error and leaves the frame unchanged.
 */
package com.alnerix.mdealer.updateSub;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.updateCustomerProfile.UpdateCustomerProfileStepOne;
import com.alnerix.mdealer.updateCustomerProfile.UpdateCustomerProfileStepTwo;

public class UpdateSubCustomerProfile extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.update_sub);

        // display view update sub step
        if (savedInstanceState == null) {
            // Only on first creation; after recreation the fragment manager restores the fragment
            // that was showing.
            displayView(0);
        }
    }

    @Override
    public void onBackPressed() {
        // The step index is set by whichever step fragment is showing, not by this activity.
        int update_subscriber = SharedData.getInstance().update_saveBack;
        if (update_subscriber == 0) {
            this.startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
        } else {
            // For example, an index of 1 shows step one again.
            update_subscriber = update_subscriber - 1;
            displayView(update_subscriber);
        }
    }

    /**
     * Displays the fragment for the given update step
     */
    private void displayView(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new UpdateCustomerProfileStepOne();
                break;

            case 1:
                fragment = new UpdateCustomerProfileStepTwo();
                break;
            default:
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            // Replace keeps only one step fragment in the container at a time.
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).commit();
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }
}
