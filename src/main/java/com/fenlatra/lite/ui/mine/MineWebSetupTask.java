/*
 * Builds the fragment's web strip inside web_container and wires it up before the first page load.
 * The strip is created, stored in fragment.webView and attached. It is then bound to the fragment
 * and given JavaScript bridges, a request queue, a client and an extheight parameter. Only after
 * all of that does it register the refresh receiver and show the system data config, so the first
 * load starts with everything in place.
 */
package com.fenlatra.lite.ui.mine;

import android.widget.LinearLayout;

import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.js.ptl.PtlFrontiaAccess;
import com.fenlatra.lite.js.ptl.PtlHistoryAccess;
import com.fenlatra.lite.js.ptl.PtlMissionAccess;
import com.fenlatra.lite.js.ptl.PtlSettingAccess;
import com.fenlatra.lite.js.ptl.PtlUpgradeAccess;
import com.fenlatra.lite.js.ptl.PtlUserAccess;
import com.fenlatra.lite.response.BookConfig;
import com.fenlatra.lite.webkit.impl.SwipeContainerWebStrip;
import com.fenlatra.lite.webkit.js.FrontiaAccess;
import com.fenlatra.lite.webkit.js.MissionAccess;
import com.fenlatra.lite.webkit.js.SettingAccess;
import com.fenlatra.lite.webkit.js.UpgradeAccess;
import com.fenlatra.lite.webkit.js.UserAccess;

final class MineWebSetupTask implements Runnable {
    final MineFragment fragment;

    MineWebSetupTask(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        LinearLayout webContainer = (LinearLayout) fragment.rootView.findViewById(R.id.web_container);
        // Later lines cast webView to SwipeContainerWebStrip to add it as a view and to set the
        // drag-down listener, so it must hold that type.
        fragment.webView = new SwipeContainerWebStrip(fragment.getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webContainer.addView((SwipeContainerWebStrip) fragment.webView, params);
        ((SwipeContainerWebStrip) fragment.webView).setOnDragDownRefreshDlistener(new MineNetworkErrorListener(this));
        fragment.webView.bindFragment(fragment);
        fragment.webView.setOnAlterListener(fragment);
        fragment.webView.setCacheMode(1);
        // Each bridge is exposed to page scripts under its interface's simple class name, for
        // example FrontiaAccess. The history bridge is the exception and uses the literal name
        // lite.
        fragment.webView.addJavascriptInterface(new PtlFrontiaAccess(fragment.getActivity()), FrontiaAccess.class.getSimpleName());
        fragment.webView.addJavascriptInterface(new PtlUserAccess(fragment, fragment.webView, fragment.avatarHelper, fragment.loginHelper), UserAccess.class.getSimpleName());
        fragment.webView.addJavascriptInterface(new PtlUpgradeAccess(fragment.getActivity(), fragment, fragment.getFragmentManager()), UpgradeAccess.class.getSimpleName());
        fragment.webView.addJavascriptInterface(new PtlHistoryAccess(fragment), "lite");
		fragment.webView.addJavascriptInterface(new PtlMissionAccess(fragment, fragment.webView, fragment.missionHelper), MissionAccess.class.getSimpleName());
		fragment.webView.addJavascriptInterface(new PtlSettingAccess(fragment.getActivity(), fragment.webView), SettingAccess.class.getSimpleName());
		fragment.webView.setRequestQueue(CacheManager.getCache());
		fragment.webView.setOnWebStripListener(fragment.new MineWebViewClient(fragment.webView));
		
		// The main space in pixels is converted to dip and sent as a decimal string, so a pxToDip
		// result of 120 becomes the extheight value "120".
		int mainSpace = DeviceInfo.getInstance().getMainSpace();
		String space = String.valueOf(CommonUtils.pxToDip(mainSpace));
		fragment.webView.addParam("extheight", space);
        MineFragment.registerRefreshReceiver(fragment);

        BookConfig page = fragment.getSysData();
        fragment.showSysData(page);
	}
}
