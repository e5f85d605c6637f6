/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;

import java.util.ArrayList;

/** The listening dialog. With no microphone here, it ends with a "no speech" error. */
public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("Speech input");
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void showErrorView(boolean showError, boolean showRetry) {
	}

	@Override
	public void show() {
		super.show();
		// Both callbacks run inside show(), before it returns, and the dialog closes at once; the
		// SDK's dialog calls back after listening.
		if (listener != null) {
			listener.onResults(new ArrayList<RecognizerResult>(), true);
			listener.onEnd(new SpeechError(2, 10118, "no speech recognized"));
		}
		dismiss();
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
