/*
 * Pages a fixed list of views. Each page's key object is the view itself, so isViewFromObject is a
 * plain identity check.
 */
package com.ixbefen.luokedownload.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of views; page i is the view at index i.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> mList;

    /**
     * The list is kept by reference, not copied.
     */
    public ViewPagerAdapter(List<View> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A view can have only one parent, so the pager must remove it in destroyItem before
        // adding it again.
        container.addView(mList.get(position));
        return mList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem.
        container.removeView((View) object);
    }
}
