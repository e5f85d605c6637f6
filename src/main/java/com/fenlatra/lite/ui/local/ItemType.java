/*
 * Kinds of rows in the local file list; the int code doubles as the adapter view type.
 */
package com.fenlatra.lite.ui.local;

public enum ItemType {
	NONE(0), DEFAULT(1), FILE(2), FOLDER(3), TITLE(4), TIPS(5);

	private final int code;

	private ItemType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}

	public final static int getTypeCount() {
		return 7;
	}

	/**
	 * Any code outside 0 to 5 maps to NONE rather than failing, so unknown view types still
	 * resolve.
	 */
	public final static ItemType fromCode(int code) {
		switch (code) {
		case 0:
			return NONE;
		case 1:
			return DEFAULT;
		case 2:
			return FILE;
		case 3:
			return FOLDER;
		case 4:
			return TITLE;
		case 5:
			return TIPS;
		}
		return NONE;
	}
}
