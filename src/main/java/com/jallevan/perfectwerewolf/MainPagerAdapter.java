/*
 * Hands a fixed list of page views to a ViewPager by adding and removing those same View objects,
 * and supplies icon resource ids to the page indicator. Each page's key object is its view, so
 * isViewFromObject reduces to an identity check.
 */
package com.jallevan.perfectwerewolf;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One catalog page per given view, with the icons the page indicator shows. A page without an
 * icon of its own gets the last one added.
 */
public class MainPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private List<View> pages;
    private List<Integer> icons = new ArrayList<Integer>();
    private List<Integer> selIcons = new ArrayList<Integer>();

    public MainPagerAdapter(Context context, List<View> pages) {
        this.pages = pages;
    }

    public void addIcon(int resId) {
        icons.add(resId);
    }

    public void addSelIcon(int resId) {
        selIcons.add(resId);
    }

    @Override
    public int getIconResId(int index) {
        // Clamps the index to the last icon: with two icons, index 5 reads icons.get(1). At least
        // one icon must be added before the indicator asks, since an empty list gives get(-1).
        return icons.get(Math.min(index, icons.size() - 1));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself serves as the key that destroyItem later removes.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
