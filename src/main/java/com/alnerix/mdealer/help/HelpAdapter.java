/*
 * Serves prebuilt views to a ViewPager. Each page is the list entry at its position; it is added
 * to the container when the page is created and removed when it is destroyed. The same view object
 * is returned as the page key, so the identity check in isViewFromObject matches them.
 */
package com.alnerix.mdealer.help;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

class HelpAdapter extends PagerAdapter {

    private List<View> viewList;

    public HelpAdapter() {
        viewList = new ArrayList<View>();
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Appends to the current list instead of replacing it, so calling twice with the same list
     * doubles the pages; null clears it. The pager is notified either way.
     */
    public void setData(List<View> data) {
        if (data == null)
            viewList.clear();
        else
            viewList.addAll(data);
        notifyDataSetChanged();
    }

    public List<View> getData() {
        if (viewList == null) viewList = new ArrayList<View>();
        return viewList;
    }
}
