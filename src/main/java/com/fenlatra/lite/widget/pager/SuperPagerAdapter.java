package com.fenlatra.lite.widget.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's view pager adapters. Pages are views: destroyItem takes the page's view out
 * of the pager, and after notifyDataSetChanged every page is built again (the page list may have
 * been replaced).
 */
public abstract class SuperPagerAdapter extends PagerAdapter {

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
