/*
 * Feeds a ViewPager with fragments added through addFragment, each paired with a tab title kept in
 * a parallel list at the same index. getPageTitle returns null, so titles appear only in the
 * custom tab views built by getTabView and getSelectedTabView. Those two inflate the same layout
 * and differ only in that the selected view colors its text with the primary color.
 */
package com.alnerix.mdealer.subscriber;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alnerix.mdealer.R;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends FragmentStatePagerAdapter {
    /**
     * Indexed together with mFragmentList; addFragment is the only place either list grows, so the
     * two stay the same length.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private Context context;

    public TabAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance rather than creating one; a position outside the list
        // throws.
        return mFragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public View getTabView(int position) {
        // A new view is inflated on each call, with no parent attached.
        View tab = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        TextView tv = (TextView) tab.findViewById(R.id.tabTextView);
        tv.setText(mFragmentTitleList.get(position));
        return tab;
    }

    public View getSelectedTabView(int position) {
        View tab = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        TextView tv = (TextView) tab.findViewById(R.id.tabTextView);
        tv.setText(mFragmentTitleList.get(position));
        tv.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        return tab;
    }

    public Fragment getFragment(int position) {
        return mFragmentList.get(position);
    }

}
