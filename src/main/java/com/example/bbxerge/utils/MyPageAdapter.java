/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem adds the view at that
 * position to the container and returns the same view as the page key, isViewFromObject matches by
 * identity, and destroyItem removes that view again. The page count is the list size, so changes
 * to the list reach the pager only after notifyDataSetChanged.
 */
package com.example.bbxerge.utils;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyPageAdapter extends PagerAdapter {
    private List<View> pageviews;

    public MyPageAdapter(List<View> pageviews) {
        this.pageviews = pageviews;
    }

    @Override
    public int getCount() {
        return pageviews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView( pageviews.get(position) );
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView( pageviews.get(position) );
        return pageviews.get(position);
    }

}
