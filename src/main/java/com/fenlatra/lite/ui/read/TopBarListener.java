/*
 * Handles the top bar's callbacks. Only the back button acts: it calls onRefresh to leave with
 * result code 1, and every other callback does nothing.
 */
package com.fenlatra.lite.ui.read;

import android.view.View;

import com.fenlatra.lite.widget.topbar.TopMenuItem;
import com.fenlatra.lite.widget.topbar.TopBar;

final class TopBarListener implements TopBar.TopBarCallback
{
    final EndRecommendActivity activity;

    TopBarListener(EndRecommendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onTitleClick()
    {
    }

    @Override
    public final void onBackClick()
    {
        activity.onRefresh();
    }

    @Override
    public final void onMenuItemClick(TopMenuItem item)
    {
    }

    @Override
    public final void onRightClick()
    {
    }

    @Override
    public final void onCustomViewClick(View v)
    {
    }
}
