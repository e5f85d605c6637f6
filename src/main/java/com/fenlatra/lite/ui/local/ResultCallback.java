/*
 * Receives a loader result as two ints: result code and count.
 */
package com.fenlatra.lite.ui.local;

public interface ResultCallback {

	void onResult(int j, int k);
}
