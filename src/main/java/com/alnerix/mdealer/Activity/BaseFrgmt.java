/*
 * Fragment base whose goNext casts the hosting activity to BaseActivity and pushes the next screen
 * onto that activity's back stack.
 */
package com.alnerix.mdealer.Activity;

import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFrgmt extends Fragment {
    protected View contentView;

    public void goNext(Fragment fragment) {
        ((BaseActivity) getActivity()).goNext(fragment);
    }
}
