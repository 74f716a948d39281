/*
 * Base for tab screens that must be able to reset their state.
 */
package com.alnerix.mdealer.subscriber.fragments;

import androidx.fragment.app.Fragment;

public abstract class TabFragment extends Fragment {
    public abstract void resetFragment();
}
