/*
 * Forwards the start of speaking to the speaker's listener as onPlayBegin on the main thread.
 */
package com.melritix.engine;

final class SpeakBeginTask implements Runnable {
	final SynthesizerEvents owner;

	SpeakBeginTask(SynthesizerEvents owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.owner.listener != null)
			owner.owner.listener.onPlayBegin();
	}
}
