/*
 * Finishes a pause that CloudSpeaker deferred while buffering, polling the player every 300 ms.
 */
package com.melritix.engine;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melmemex.zhuishu.R;

final class PlaybackTimeoutHandler extends Handler {
	final CloudSpeaker owner;

	PlaybackTimeoutHandler(CloudSpeaker owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			if (owner.player != null) {
				if (owner.player.getState().name().equals("BUFFERING")) {
					// Example: with buffering since time t, polls run at t+300, t+600 and so on.
					// Once more than 3000 ms have passed, the pause is abandoned with a toast and
					// onStop. If buffering ends first, the player is paused and onStop is sent.
					if (System.currentTimeMillis() - owner.lastBufferTime <= 3000L) {
						sendEmptyMessageDelayed(1000, 300L);
						break;
					}
					owner.lastBufferTime = 0L;
					Toast.makeText(owner.getContext(), R.string.tts_buffer_timeout, Toast.LENGTH_SHORT).show();
					owner.notifyStop();
					break;
				}
				owner.lastBufferTime = 0L;
				owner.player.pause();
				owner.notifyStop();
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
