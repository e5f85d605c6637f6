/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.b;

/** The upload dialog; the upload service is not reachable here, so it ends with an error. */
public class UploadDialog extends Dialog {
	private b listener;
	private String name;

	public UploadDialog(Context context) {
		super(context);
	}

	public void setListener(b listener) {
		this.listener = listener;
	}

	/**
	 * Keeps only the name, for the error text; unlike the SDK, it drops the data and params.
	 */
	public void setContent(String name, byte[] data, String params) {
		this.name = name;
	}

	@Override
	public void show() {
		super.show();
		if (listener != null) {
			listener.a(null, new SpeechError(1, 10114, "upload of " + name + " unavailable"));
		}
		dismiss();
	}

	public void Destory() {
		dismiss();
	}
}
