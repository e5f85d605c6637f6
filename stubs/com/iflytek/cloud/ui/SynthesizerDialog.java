/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

/** The speaking dialog. The app never shows it, so it has nothing to speak and keeps no listener. */
public class SynthesizerDialog extends Dialog {
	public SynthesizerDialog(Context context, String params) {
		super(context);
	}

	public void setListener(SynthesizerDialogListener listener) {
	}

	public int getUpflowBytes(boolean reset) {
		return 0;
	}

	public int getDownflowBytes(boolean reset) {
		return 0;
	}

	public void Destory() {
		dismiss();
	}
}
