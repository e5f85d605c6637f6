/*
 * Routes clicks from the menu's buttons. It dismisses the menu first, then queues a runnable
 * chosen by view id, and that runnable calls the matching callback method.
 */
package com.baidu.shucheng91.preread.menu;

import android.view.View;

import com.melmemex.zhuishu.R;

final class MenuClickListener implements View.OnClickListener {
    final PreReadMenuView menu;
    /** Same menu, under the name the menu-state runnables use. */
    final PreReadMenuView menuView;

    MenuClickListener(PreReadMenuView preReadMenuView) {
        menu = preReadMenuView;
        menuView = preReadMenuView;
    }

    @Override
    public final void onClick(final View view) {
        // The menu is dismissed for every id, including ids that match no case below.
        menu.dismiss();
        switch (view.getId()) {
            case R.id.back:
                // The zero delay queues the runnable behind the current click handling, so the
                // callback runs after dismissal has begun rather than in the middle of it.
                menu.postDelayed(new BackClickRunnable(this), 0);
                break;
            case R.id.shortcut:
                menu.postDelayed(new ShortcutRunnable(this), 0);
                break;
            case R.id.mark:
                menu.postDelayed(new BookmarkRunnable(this), 0);
                break;
            case R.id.show_detail:
                menu.postDelayed(new DetailRunnable(this), 0);
                break;
            case R.id.catalog:
                menu.postDelayed(new CatalogRunnable(this), 0);
                break;
            case R.id.add_to_shelf:
                menu.postDelayed(new AddToShelfRunnable(this), 0);
                break;
            case R.id.source_url_jump:
                menu.postDelayed(new SourceUrlRunnable(this, view), 0);
                break;
            default:
                break;
        }
    }
}
