/*
 * Fills a ViewPager with the two search fragments and links it to the TabLayout.
 * highLightCurrentTab keeps each tab's custom view in step with the selected page: it runs once
 * for page 0 and again from onPageSelected. A listener on the support fragment manager shows or
 * hides the tab container after every back-stack change.
 */
package com.alnerix.mdealer.subscriber;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alnerix.mdealer.Activity.BaseActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.subscriber.fragments.FrgmtNormalSubscriber;
import com.alnerix.mdealer.subscriber.fragments.FrgmtOrderedSubscriber;

/**
 * Search for a number to connect, in two tabs (normal and ordered numbers). goNext puts the next
 * screen over the tabs, which stay hidden while the back stack is not empty.
 */
public class SearchSubscriberActivity extends BaseActivity {
    private TabLayout tabLayout;
    private TabAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_subscriber);
        setTitle(R.string.connect_subscriber);

        ViewPager viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        final View layoutTabs = findViewById(R.id.layout_tabs);

        // Fragments are added in tab order, so tab 0 is the normal search and tab 1 the ordered
        // one.
        adapter = new TabAdapter(getSupportFragmentManager(), getApplicationContext());
        adapter.addFragment(new FrgmtNormalSubscriber(), getString(R.string.screens_tab_normal));
        adapter.addFragment(new FrgmtOrderedSubscriber(), getString(R.string.screens_tab_ordered));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates the tabs, so the highlight must run after it; onPageSelected
        // does not fire for the starting page 0, hence this call.
        highLightCurrentTab(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highLightCurrentTab(position);
            }
        });

        final FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs on every push and pop, so the tabs reappear as soon as the last screen
                // opened over them is popped.
                layoutTabs.setVisibility(fm.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Rebuilds every tab's custom view: the selected position gets the adapter's selected view,
     * and all others get the plain one.
     */
    private void highLightCurrentTab(int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // getTabAt returns a tab here because i stays below getTabCount.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(null);
            tab.setCustomView(i == position ? adapter.getSelectedTabView(i) : adapter.getTabView(i));
        }
    }
}
