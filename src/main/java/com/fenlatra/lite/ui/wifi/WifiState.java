/*
 * Mutable result holder for whether the server is reachable and its URL. The URL stays null unless
 * it is set.
 */
package com.fenlatra.lite.ui.wifi;

public final class WifiState {
	private boolean on;
	private String url;
	public final boolean isOn() {
		return on;
	}
	public final void setOn(boolean on) {
		this.on = on;
	}
	public final String getUrl() {
		return url;
	}
	public final void setUrl(String url) {
		this.url = url;
	}
}
