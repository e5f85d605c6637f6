/*
 * Forwards a successful completion to the speaker's listener as onEnd(null) on the main thread.
 */
package com.melritix.engine;

final class CompletedTask implements Runnable {
	final SynthesizerEvents owner;

	CompletedTask(SynthesizerEvents owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.owner.listener != null)
			owner.owner.listener.onEnd(null);
	}
}
