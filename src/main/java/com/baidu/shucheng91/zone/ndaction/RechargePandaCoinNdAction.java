package com.baidu.shucheng91.zone.ndaction;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.shucheng91.zone.manager.ZoneController;

public class RechargePandaCoinNdAction extends NdAction {
	
	/**
	 * Holds the latest request, and each call replaces it.
	 */
	ActionRequest pendingRequest = null;
	
	private Handler handler = new RechargeHandler(this);
	
	DialogInterface.OnClickListener clickListener = new RechargeCancelListener(this);
	
	@Override
	protected final int handle(WebView webview, ActionRequest request, NdMessageSender sender) {
		super.handle(webview, request, sender);
		// This path drops the sender and always passes createNdl false.
		this.handle(request, null, false);
		return 0;
	}

	@Override
	protected final int handle(ActionRequest request, NdMessageSender sender,
			boolean createNdl) {
		super.handle(request, sender, createNdl);
		pendingRequest = request;
		
		String pid = request.getParam("rechargepandacoin_pid");
		// An empty pid and a pid of "1" both post message 4010, and only if a handler exists.
		if (TextUtils.isEmpty(pid)) {
			if (handler != null) handler.sendEmptyMessage(4010);
		} else if ("1".equals(pid)) {
			if (handler != null) handler.sendEmptyMessage(4010);
		} else {
			"2".equals(pid);
		}
		return 0;
	}

	// 请求登录
	static void requestLogin(RechargePandaCoinNdAction action) {
		// Requests login for the given action through a RechargeLoginHolder, then flushes the
		// controller.
		ZoneController zoneController = ZoneController.getInstance();
		action.getActivity();
		new RechargeLoginHolder(action);
		zoneController.flush();
	}
	
}
