/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SynthesizerPlayer;
import com.iflytek.cloud.speech.SynthesizerPlayerListener;

/** The speaking dialog: it speaks its text with a SynthesizerPlayer and reports the end. */
public class SynthesizerDialog extends Dialog {
	private final SynthesizerPlayer player;
	private SynthesizerDialogListener listener;
	private String text = "";

	public SynthesizerDialog(Context context, String params) {
		super(context);
		player = SynthesizerPlayer.createSynthesizerPlayer(context, params);
	}

	public void setListener(SynthesizerDialogListener listener) {
		this.listener = listener;
	}

	public void setText(String text, String params) {
		this.text = text;
	}

	@Override
	public void show() {
		super.show();
		player.playText(text, null, new SynthesizerPlayerListener() {
			public void onBufferPercent(int percent, int beginPos, int endPos) {
			}

			public void onPlayBegin() {
			}

			public void onPlayPaused() {
			}

			public void onPlayResumed() {
			}

			public void onPlayPercent(int percent, int beginPos, int endPos) {
			}

			public void onEnd(SpeechError error) {
				dismiss();
				if (listener != null) {
					listener.onEnd(error);
				}
			}
		});
	}

	public int getUpflowBytes(boolean reset) {
		return 0;
	}

	public int getDownflowBytes(boolean reset) {
		return 0;
	}

	public void Destory() {
		player.Destory();
		dismiss();
	}
}
