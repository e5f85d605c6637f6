/*
 * Builds and shows the mission reward popup on the thread whose looper this handler was created
 * on, which is the UI thread when PopupShowRunnable runs through runOnUiThread. Only the first
 * reward item is used: its text fills the content view and its url goes to the receive button. The
 * shown window is published in MissionPopupManager.popupWindow, the field that the close, receive
 * and dismiss listeners clear.
 */
package com.fenlatra.lite.mission;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.shucheng91.ApplicationInit;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.response.MissionResponse;

final class MissionPopupHandler extends Handler {
	final PopupShowRunnable runner;
	private final Activity hostActivity;
	private final MissionResponse reward;
	MissionPopupHandler (PopupShowRunnable runnable, MissionResponse missionResponse, Activity activity) {
		this.runner = runnable;
		this.reward = missionResponse;
		this.hostActivity = activity;
	}
	@Override
	public final void handleMessage(Message paramMessage) {

		// A null or empty item list shows nothing and leaves popupWindow untouched.
		if(reward.items != null && reward.items.size()>0){
			Activity activity = hostActivity;
			String content = reward.items.get(0).content;
			String url = reward.items.get(0).url;

			View contentView = View.inflate(ApplicationInit.appContext, R.layout.lite_layout_mission_popup, null);
			contentView.findViewById(R.id.close).setOnClickListener(new PopupCloseListener());
			contentView.findViewById(R.id.receive_reward).setOnClickListener(new ReceiveRewardListener(activity, url));
			((TextView)contentView.findViewById(R.id.content)).setText(content);

			// create a PopupWindow
			if (contentView != null && activity != null
					&& activity.getWindow().getDecorView().getWindowToken() != null) {
				// Showing needs the activity's decor view to have a window token; without one the
				// shared field is cleared instead of showing.
				PopupWindow popupWindow  = new PopupWindow(contentView,
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT, true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000)); // 设置弹出窗体背影的颜色
				popupWindow.setOnDismissListener(new PopupDismissListener());
				popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				MissionPopupManager.popupWindow = popupWindow;
			} else {
				MissionPopupManager.popupWindow = null;
			}
		}

	}
}
