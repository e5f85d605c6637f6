/*
 * Receives the local synthesizer's callbacks and wraps each in a Runnable posted to the main
 * thread. There it calls the matching method of the SynthesizerPlayerListener that the cloud
 * speaker also uses.
 */
package com.melritix.engine;

import com.iflytek.speech.SynthesizerListener;

final class SynthesizerEvents extends SynthesizerListener.Stub {
	final LocalSpeaker owner;

	SynthesizerEvents(LocalSpeaker owner) {
		this.owner = owner;
	}

	@Override
	public final void onBufferProgress(int percent) {
		owner.postTask(new BufferProgressTask(this, percent));
	}

	@Override
	public final void onCompleted(int result) {
		// Only a zero result is forwarded; other completion codes produce no onEnd.
		if (result == 0) {
			owner.postTask(new CompletedTask(this));
		}
	}

	@Override
	public final void onSpeakBegin() {
		owner.postTask(new SpeakBeginTask(this));
	}

	@Override
	public final void onSpeakPaused() {
		owner.postTask(new PausedTask(this));
	}

	@Override
	public final void onSpeakProgress(int percent) {
		owner.postTask(new PlayPercentTask(this, percent));
	}

	@Override
	public final void onSpeakResumed() {
		owner.postTask(new ResumedTask(this));
	}
}
