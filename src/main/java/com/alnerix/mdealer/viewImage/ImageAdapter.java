/*
 * Feeds a fixed list of prebuilt views to a ViewPager. Each page is the view at its position: it
 * is attached to the container when instantiated and removed when destroyed. The view itself
 * serves as the page's key object.
 */
package com.alnerix.mdealer.viewImage;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

class ImageAdapter extends PagerAdapter {
    private List<View> viewList;

    public ImageAdapter()
    {
        viewList = new ArrayList<>();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return viewList.size();
    }
    /**
     * Appends to the views already held rather than replacing them, while null clears the list.
     * Either way the pager is told to refresh.
     */
    public void setData(List<View> array) {
        if (array == null) {
            viewList.clear();
        } else {
            viewList.addAll(array);
        }
        notifyDataSetChanged();
    }
    public List<View> getData(){
        if (viewList == null) {
            viewList = new ArrayList<>();
        }
        return viewList;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
