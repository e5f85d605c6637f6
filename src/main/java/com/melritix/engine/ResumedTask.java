/*
 * Forwards a resume event from the local synthesizer to the speaker's listener on the main thread.
 */
package com.melritix.engine;

final class ResumedTask implements Runnable {
	final SynthesizerEvents owner;

	ResumedTask(SynthesizerEvents owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.owner.listener != null)
			owner.owner.listener.onPlayResumed();
	}
}
