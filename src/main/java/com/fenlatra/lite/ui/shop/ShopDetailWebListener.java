/*
 * Routes top-bar events on the shop detail page to its fragment. Search opens the search page,
 * back walks the web view's history before closing the page, and close finishes or refreshes the
 * host activity. Menu items open a menu fragment whose script bridge acts on this page, and the
 * share button shares the current book. Each handler reads fragment fields such as webView,
 * topBarController and the book fields when the event fires, so these must be set up first.
 */
package com.fenlatra.lite.ui.shop;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.baidu.shucheng91.common.popup.WizardManager;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.app.FragmentUtils;
import com.fenlatra.lite.js.ptl.PtlMenuAccess;
import com.fenlatra.lite.share.ShareHelper;
import com.fenlatra.lite.ui.main.MainActivity;
import com.fenlatra.lite.ui.menu.ShopMenuFragment;
import com.fenlatra.lite.webkit.js.MenuAccess;
import com.fenlatra.lite.widget.topbar.TopBar;
import com.fenlatra.lite.widget.topbar.TopMenuItem;

final class ShopDetailWebListener implements TopBar.TopBarCallback
{
    final ShopDetailFragment fragment;
    
    ShopDetailWebListener(final ShopDetailFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onSearchClick() {
        fragment.openSearch(fragment.getId(), "");
    }
    
    @Override
    public final void onBack() {
        // Back first uses in-page history; the page closes only when the web view has nowhere left
        // to go back.
        if (fragment.webView.canGoBack()) {
            fragment.webView.goBack();
            return;
        }
        fragment.closePage();
        // After closing, a blockedCount above zero shows the swipe-delete wizard; zero or less
        // shows nothing.
        if (this.fragment.blockedCount > 0) {
            WizardManager.show(fragment.getActivity(), WizardManager.WizardType.swipe_delete);
        }
    }
    
    @Override
    public final void onClose() {
        final Activity activity = fragment.getActivity();
        // A detached fragment has no activity, so the close is dropped.
        if (activity == null) {
            return;
        }
        if (activity instanceof ShopDetailActivity) {
            // RESULT_OK goes back to the caller before the standalone activity finishes; inside
            // MainActivity the current fragment is refreshed instead, and any other host does
            // nothing.
            activity.setResult(-1);
            activity.finish();
            return;
        }
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).refreshCurrentFragment();
        }
    }
    
    @Override
    public final void onMenuItemClick(final TopMenuItem menuItem) {
        if (menuItem == null) {
            return;
        }
        // The menu fragment gets its own MenuAccess bridge bound to this page's fragment manager,
        // top bar and web view, so its script acts on the detail page.
        final ShopMenuFragment shopMenuFragment = new ShopMenuFragment();
        shopMenuFragment.addJavaScript(new PtlMenuAccess(fragment.getFragmentManager(), this.fragment.topBarController, this.fragment.webView), MenuAccess.class.getSimpleName());
        shopMenuFragment.setUrl(menuItem.getUrl());
        shopMenuFragment.setLayoutType(menuItem.getLayoutType());
        FragmentUtils.showFragment(fragment.getFragmentManager(), shopMenuFragment, "shop");
    }
    
    /**
     * The share button sits in the top bar's custom area; its clicks arrive at onViewClick.
     */
    @Override
    public final void onCustomViewReady(final View customView) {
        final View share = customView.findViewById(R.id.top_share);
        if (share != null) {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClick(v);
                }
            });
        }
    }

    @Override
    public final void onViewClick(final View view) {
        if (view.getId() == R.id.top_share) {
            Log.e("ShopDetailFragment.BookShare", "BookName:" + fragment.bookName + " BookUrl:" + fragment.bookUrl + " ImageUrl:" + fragment.bookImage);
            // Each click logs the book name, URL and image at error level, then shares them with a
            // file built by prepareBookFile.
            ShareHelper.share(fragment.getActivity(), fragment.bookName, ShopDetailFragment.prepareBookFile(this.fragment), fragment.bookUrl, fragment.bookImage);
        }
    }
}
