/*
 * Starts a panda coin recharge. handle stores the request and sends message 4010 to its
 * RechargeHandler when the pid is empty or 1. The static helpers are driven from outside with an
 * action instance. requestLogin logs in through RechargeLoginHolder. startRecharge opens the
 * recharge page built from the stored request and reports failures as message 4020.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.shucheng91.config.AppConfig;
import com.baidu.shucheng91.zone.manager.ZoneController;
import com.melmemex.zhuishu.R;

public class RechargePandaCoinNdAction extends NdAction {
	
	/**
	 * Each pageless handle call overwrites this, so startRecharge uses the latest request.
	 */
	ActionRequest pendingRequest = null;
	
	private Handler handler = new RechargeHandler(this);
	
	DialogInterface.OnClickListener clickListener = new RechargeCancelListener(this);
	
	@Override
	protected final int handle(WebView webview, ActionRequest request, NdActionHandler sender) {
		super.handle(webview, request, sender);
		// The page path drops the sender and passes createNdl false.
		this.handle(request, null, false);
		return 0;
	}

	@Override
	protected final int handle(ActionRequest request, NdActionHandler sender,
			boolean createNdl) {
		super.handle(request, sender, createNdl);
		pendingRequest = request;
		
		String pid = request.getParam("rechargepandacoin_pid");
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
		ZoneController zoneController = ZoneController.getInstance();
		action.getActivity();
		new RechargeLoginHolder(action);
		zoneController.flush();
	}
	
	/**
	 * Opens the recharge page of the payment server (AppConfig's RechargeWebURL) in the browser;
	 * for Alipay (pid 1) the order text the server sent with the action is passed on as its query.
	 * The coins are credited by the server; nothing here changes a balance.
	 */
	static void startRecharge(RechargePandaCoinNdAction action) {
		Activity activity = action.getActivity();
		ActionRequest request = action.pendingRequest;
		// Nothing opens until both an activity and a stored request exist.
		if (activity == null || request == null) {
			return;
		}
		String base = AppConfig.getInstance().getRechargeWebUrl();
		// If no base URL is configured, the handler gets 4020 with the unavailable text.
		if (TextUtils.isEmpty(base)) {
			action.handler.obtainMessage(4020, activity.getString(R.string.recharge_unavailable)).sendToTarget();
			return;
		}
		StringBuilder url = new StringBuilder(base);
		String params = request.getParam("rechargepandacoin_params");
		if ("1".equals(request.getParam("rechargepandacoin_pid")) && !TextUtils.isEmpty(params)) {
			// A separator is added only when the base does not already end in one. A base without
			// a query gets ?, and one that has a query gets &.
			char last = url.charAt(url.length() - 1);
			if (last != '?' && last != '&') {
				url.append(url.indexOf("?") < 0 ? '?' : '&');
			}
			url.append(params);
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
		} catch (ActivityNotFoundException e) {
			// When no app handles the view intent, the same 4020 message is sent.
			action.handler.obtainMessage(4020, activity.getString(R.string.recharge_unavailable)).sendToTarget();
		}
	}

}
