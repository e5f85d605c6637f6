/*
 * Polls a condition for at most 250 rounds, each a 20 ms real sleep plus 20 ms of main-looper
 * time, so background threads and main-thread callbacks both progress. It returns without failing
 * when the rounds run out.
 */
package com.melmemex.zhuishu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits (up to about 5 s) for work on other threads, running the main looper meanwhile. */
public final class MainLooperWait {
	private MainLooperWait() {
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
