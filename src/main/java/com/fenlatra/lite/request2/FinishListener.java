/*
 * Called when a request finishes; RequestFuture uses it to release a waiting get.
 */
package com.fenlatra.lite.request2;

interface FinishListener {
	public void onFinish();
}
