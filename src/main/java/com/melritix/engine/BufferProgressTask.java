/*
 * Carries a buffer percentage from the local synthesizer onto the main thread and forwards it to
 * the speaker's listener, if one is set.
 */
package com.melritix.engine;

final class BufferProgressTask implements Runnable {
	final SynthesizerEvents owner;
	private final int percent;

	BufferProgressTask(SynthesizerEvents owner, int percent) {
		this.owner = owner;
		this.percent = percent;
	}

	@Override
	public final void run() {
		if (owner.owner.listener != null)
			owner.owner.listener.onBufferPercent(percent, 0, 0);
	}
}
