/*
 * Hosts the buy-number menu by setting BuyNumberFragment as the base activity's first fragment.
 */
package com.alnerix.mdealer.buyNumber;

import android.os.Bundle;

import com.alnerix.mdealer.Activity.BaseActivity;

public class BuyNumberActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFirstFragment(BuyNumberFragment.newInstance());
    }


}
