/*
 * Speaks the pager's text through the cloud SynthesizerPlayer, creating the player on the first
 * start and reusing it afterwards. While started or resumed, it listens for call broadcasts
 * through CallStateReceiver; pause and destroy unregister it. A pause that arrives during
 * buffering is not applied at once. It is handed to PlaybackTimeoutHandler, which polls the player
 * and shares lastBufferTime with it.
 */
package com.melritix.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import com.iflytek.cloud.speech.SynthesizerPlayer;
import com.melmemex.zhuishu.R;

public final class CloudSpeaker extends BaseSpeaker {
	private String[] voiceNames;
	private boolean receiverRegistered = false;
	private Handler timeoutHandler = new PlaybackTimeoutHandler(this);
	private BroadcastReceiver callStateReceiver = new CallStateReceiver(this);
	SynthesizerPlayer player;
	/**
	 * Time the deferred pause began; PlaybackTimeoutHandler measures its three-second buffering
	 * limit from it and zeroes it when done.
	 */
	long lastBufferTime = 0L;

	static {
		// Loads the native msc library when the class is first used, before any player is created.
		// A build without the vendor's libmsc.so (the SDK stand-in) speaks without it.
		try {
			System.loadLibrary("msc");
		} catch (UnsatisfiedLinkError e) {
			com.nd.android.pandareaderlib.util.ErrorLogger.debug(e);
		}
	}

	public CloudSpeaker(Context context) {
		super(context);
		voiceNames = context.getResources().getStringArray(R.array.tts_voice_names);
	}

	@Override
	public final void destroy() {
		// The released flag makes repeat calls no-ops, so the player is destroyed and the receiver
		// unregistered at most once.
		if (!released) {
			if (player != null)
				player.Destory();
			if (receiverRegistered) {
				unregisterReceiver(callStateReceiver);
				receiverRegistered = false;
			}
			released = true;
		}
	}

	@Override
	public final boolean isAvailable() {
		return true;
	}

	@Override
	public final void start() {
		registerCallStateReceiver();

		state = 1;
		if (player == null)
			player = SynthesizerPlayer.createSynthesizerPlayer(getContext(), "appid=YOUR_APP_ID");
		player.setVolume(100);
		player.setSpeed(getSpeed());
		// getVoiceIndex() must be a valid index into the voice-name array loaded from resources,
		// or this throws.
		player.setVoiceName(voiceNames[getVoiceIndex()]);

		// Indices 2 and up use one engine parameter string and lower ones the other; both pass the
		// shared listener for playback events.
		if (getVoiceIndex() >= 2) {
			player.playText(pager.text.toString(), "ent=vivi21,bft=5", listener);
		} else {
			player.playText((pager.text.toString()), "ent=intp65,bft=5", listener);
		}
	}

	private void registerCallStateReceiver() {
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PHONE_STATE");
			filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
			filter.setPriority(1000);
			registerReceiver(callStateReceiver, filter);
			receiverRegistered = true;
		}
	}

	@Override
	public final void pause() {
		state = 2;
		if (player != null) {
			// While the player is buffering, the pause is deferred: the time is recorded, the
			// callback gets onStart, and message 1000 is scheduled for 300 ms later so the handler
			// can retry.
			if (player.getState().name().equals("BUFFERING")) {
				lastBufferTime = System.currentTimeMillis();
				notifyStart();
				if (timeoutHandler != null)
					timeoutHandler.sendEmptyMessageDelayed(1000, 300L);
			} else {
				player.pause();
			}
		}
		if (receiverRegistered) {
			unregisterReceiver(callStateReceiver);
			receiverRegistered = false;
		}
		return;
	}

	@Override
	public final void resume() {
		state = 1;
		// A pause still deferred by buffering is dropped.
		timeoutHandler.removeMessages(1000);
		registerCallStateReceiver();
		if (player != null)
			player.resume();
	}

	@Override
	public final void stop() {
		state = 0;
		if (pager != null)
			pager.clear();
		if (player != null)
			player.cancel();
	}
}
