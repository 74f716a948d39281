/*
 * Hosts the subscriber screens in one fragment container. If the starting intent carries a
 * "NUMBER_DETAIL" JSON extra that parses to a SubscriberConnect, the registration fragment is
 * shown first; otherwise the normal subscriber fragment is. Later fragments arrive through goNext,
 * and the back button walks the fragment back stack before closing the screen.
 */
package com.alnerix.mdealer.subscriber;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.alnerix.mdealer.Activity.BaseActivity;
import com.alnerix.mdealer.BO.SubscriberConnect;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.subscriber.fragments.FrgmtNormalSubscriber;
import com.alnerix.mdealer.subscriber.fragments.RegisterSubcriberFragment;

public class SubscriberActivity extends BaseActivity {

    private SubscriberConnect buyNumber;
    private ImageView btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriber);

        // With no extra, getStringExtra gives null and Gson returns null for it, which selects the
        // normal fragment.
        if (getIntent() != null)
            buyNumber = new Gson().fromJson(getIntent().getStringExtra("NUMBER_DETAIL"), SubscriberConnect.class);

        if (buyNumber!=null)
            setFirstFragment(new RegisterSubcriberFragment());
        else
            setFirstFragment(new FrgmtNormalSubscriber());

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                // With one back-stack entry or none, the screen finishes instead of popping.
                if (fm.getBackStackEntryCount() <= 1) {
                    finish();
                } else {
                    fm.popBackStack();
                }
            }
        });
    }

    @Override
    public void goNext(Fragment fragment) {
        // Each step is added to the back stack, so the back button above returns to the previous
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
    }

}
