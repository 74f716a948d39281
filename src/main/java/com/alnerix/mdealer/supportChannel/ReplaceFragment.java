/*
 * Replaces whatever fragment is in R.id.rl_container with the given one and records the swap on
 * the back stack, so Back restores the previous fragment.
 */
package com.alnerix.mdealer.supportChannel;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.alnerix.mdealer.R;

public class ReplaceFragment {
    public static void replaceFragment(Activity activity, Fragment fragment, boolean isButtonHome) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        String backStateName = fragment.getClass().getName();
        String fragmentTag = backStateName;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only non-home navigation gets the slide animations, and the same pair is used for
        // entering and for popping back.
        if (!isButtonHome) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
        }
        fragmentTransaction.replace(R.id.rl_container, fragment, fragmentTag);
        fragmentTransaction.addToBackStack(backStateName);
        fragmentTransaction.commit();
    }
}
