/*
 * Forwards a speaking-progress percentage to the speaker's listener on the main thread, passing
 * zero for its other two arguments.
 */
package com.melritix.engine;

final class PlayPercentTask implements Runnable {
	final SynthesizerEvents owner;
	private final int percent;

	PlayPercentTask(SynthesizerEvents owner, int percent) {
		this.owner = owner;
		this.percent = percent;
	}

	@Override
	public final void run() {
		if (owner.owner.listener != null)
			owner.owner.listener.onPlayPercent(percent, 0, 0);
	}
}
