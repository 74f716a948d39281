/*
 * Opens the restore-number flow by giving BaseActivity the search fragment as its first screen,
 * after the base setup in super.onCreate.
 */
package com.alnerix.mdealer.RestoreNumber;

import android.os.Bundle;

import com.alnerix.mdealer.Activity.BaseActivity;

public class RestoreNumberActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFirstFragment(FrgmtRestoreNumberSearch.newInstance());
    }
}
