/*
 * Wires up the detail fragment's web strip when run. It looks up the view, registers the
 * JavaScript bridges, the request queue, the page client and the pull-down handler, then binds the
 * strip to the fragment and to close-reload. It then shows the source-URL panel when asked to, and
 * loads the page URL last. The bridges read topBarController, avatarHelper, loginHelper and
 * missionManager from the fragment, so these must exist before this runs. NetworkOffTipListener
 * and SourceUrlClickListener hold this runnable to reach the fragment.
 */
package com.fenlatra.lite.ui.shop;

import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.exit.CloseReloader;
import com.fenlatra.lite.js.ptl.PtlBookAccess;
import com.fenlatra.lite.js.ptl.PtlFrontiaAccess;
import com.fenlatra.lite.js.ptl.PtlMenuAccess;
import com.fenlatra.lite.js.ptl.PtlMissionAccess;
import com.fenlatra.lite.js.ptl.PtlSettingAccess;
import com.fenlatra.lite.js.ptl.PtlUpgradeAccess;
import com.fenlatra.lite.js.ptl.PtlUserAccess;
import com.fenlatra.lite.webkit.impl.SwipeContainerWebStrip;
import com.fenlatra.lite.webkit.js.BookAccess;
import com.fenlatra.lite.webkit.js.FrontiaAccess;
import com.fenlatra.lite.webkit.js.MenuAccess;
import com.fenlatra.lite.webkit.js.MissionAccess;
import com.fenlatra.lite.webkit.js.SettingAccess;
import com.fenlatra.lite.webkit.js.UpgradeAccess;
import com.fenlatra.lite.webkit.js.UserAccess;

final class ShopDetailWebSetupRunnable implements Runnable
{
    final ShopDetailFragment fragment;
    
    ShopDetailWebSetupRunnable(final ShopDetailFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void run() {
        // webView is assigned first, because every later step, including the bridge constructors,
        // reads it back from the fragment.
        this.fragment.webView = (SwipeContainerWebStrip)this.fragment.rootView.findViewById(R.id.webStrip);
        this.fragment.webView.setOnAlterListener(ShopDetailFragment.getHost(this.fragment));
        // Each bridge is exposed to page script under the simple name of its interface class, for
        // example FrontiaAccess, so renaming an interface changes the name the script sees.
        this.fragment.webView.addJavascriptInterface(new PtlFrontiaAccess(fragment.getActivity()), FrontiaAccess.class.getSimpleName());
        this.fragment.webView.addJavascriptInterface(new PtlBookAccess(fragment.getActivity()), BookAccess.class.getSimpleName());
        this.fragment.webView.addJavascriptInterface(new PtlMenuAccess(fragment.getFragmentManager(), fragment.topBarController, fragment.webView), MenuAccess.class.getSimpleName());
        this.fragment.webView.addJavascriptInterface(new PtlUserAccess(ShopDetailFragment.getHost(this.fragment), fragment.webView, fragment.avatarHelper, fragment.loginHelper), UserAccess.class.getSimpleName());
        this.fragment.webView.addJavascriptInterface(new PtlUpgradeAccess(fragment.getActivity(), ShopDetailFragment.getHost(this.fragment), fragment.getFragmentManager()), UpgradeAccess.class.getSimpleName());
        this.fragment.webView.addJavascriptInterface(new PtlSettingAccess(fragment.getActivity(), this.fragment.webView), SettingAccess.class.getSimpleName());
        this.fragment.webView.addJavascriptInterface(new PtlMissionAccess(ShopDetailFragment.getHost(this.fragment), fragment.webView, fragment.missionManager), MissionAccess.class.getSimpleName());
        this.fragment.webView.setRequestQueue(CacheManager.getCache());
        // ShopWebViewClient is an inner class of the fragment, so it is made with fragment.new;
        // the pull-down handler set next only shows the network-off tip and does not reload.
        this.fragment.webView.setOnWebStripListener(fragment.new ShopWebViewClient(fragment.webView));
        ((SwipeContainerWebStrip)this.fragment.webView).setOnDragDownRefreshDlistener(new NetworkOffTipListener(this));
        this.fragment.webView.bindFragment(ShopDetailFragment.getHost(this.fragment));
        CloseReloader.bindReloadOnClose(fragment.getActivity(), this.fragment.webView);
        if (this.fragment.isFromMain()) {
            // Pages opened from the main screen get an extheight parameter: the main space
            // converted from pixels to dp, passed as a string.
            this.fragment.webView.addParam("extheight", String.valueOf(CommonUtils.pxToDip(DeviceInfo.getInstance().getMainSpace())));
        }
        ShopDetailFragment.registerWebviewReceiver(fragment);
        if (ShopDetailFragment.isShowUrl(fragment)) {
            final View viewById = this.fragment.rootView.findViewById(R.id.source_url_panel);
            // 0 is View.VISIBLE; the panel shows the URL argument next to an orange jump button,
            // which finishes a standalone detail activity.
            viewById.setVisibility(0);
            ((TextView)viewById.findViewById(R.id.source_url)).setText(ShopDetailFragment.getUrlArgument(this.fragment));
            final TextView button = (TextView)viewById.findViewById(R.id.source_url_jump);
            button.setText(R.string.lite_read_decode_web);
            button.setTextColor(this.fragment.getResources().getColor(R.color.lite_orange));
            button.setOnClickListener(new SourceUrlClickListener(this));
        }
        // Loading comes last so the page starts with all bridges, parameters and listeners already
        // in place.
        fragment.webView.loadUrl(ShopDetailFragment.getUrlArgument(fragment));
    }
}
