/*
 * Forwards a pause event from the local synthesizer to the speaker's listener on the main thread.
 */
package com.melritix.engine;

final class PausedTask implements Runnable {
	final SynthesizerEvents owner;

	PausedTask(SynthesizerEvents owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.owner.listener != null)
			owner.owner.listener.onPlayPaused();
	}
}
