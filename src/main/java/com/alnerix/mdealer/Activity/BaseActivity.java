package com.alnerix.mdealer.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alnerix.mdealer.R;

/**
 * Hosts androidx fragments in frame_container. Subclasses may set their own layout, which must
 * also hold frame_container.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
    }

    /**
     * The first fragment is tagged with its class name, so later screens can find it with
     * findFragmentByTag.
     */
    public void setFirstFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment, fragment.getClass().getSimpleName()).commit();
    }

    public void goNext(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
    }
}
