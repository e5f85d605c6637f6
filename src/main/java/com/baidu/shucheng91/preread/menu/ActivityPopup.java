/*
 * A PopupBase that also carries an Activity given through setActivity; getActivity returns null
 * until it has been set.
 */
package com.baidu.shucheng91.preread.menu;

import android.app.Activity;
import android.content.Context;

import com.baidu.shucheng91.popup.PopupBase;

public abstract class ActivityPopup extends PopupBase {

	private Activity activity;

	public ActivityPopup(Context context) {
		super(context);
	}

	public final void setActivity(Activity activity) {
		this.activity = activity;
	}

	public final Activity getActivity() {
		return this.activity;
	}
}
