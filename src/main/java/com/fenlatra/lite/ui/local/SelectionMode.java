/*
 * Selection mode codes; fromCode gives null, not NONE, for any code other than 0 or 1.
 */
package com.fenlatra.lite.ui.local;

public enum SelectionMode {
	NONE(0), CHOICE(1);

	private final int code;

	private SelectionMode(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static SelectionMode fromCode(int code) {
		switch (code) {
		case 0:
			return NONE;
		case 1:
			return CHOICE;
		}
		return null;
	}
}
