/*
 * Row kinds whose values double as adapter view types. fromIndex looks a kind up by ordinal, so
 * each value must equal its position.
 */
package com.fenlatra.lite.ui.source;

public enum ItemType {
	NONE(0), // 未知
	DEFAULT(1), // 其他源
	CURRENT(2), // 当前源
	TITLE(3), // 标题
	CHAPTER_NAME(4) // 章节名
	;
	
	ItemType(int value) {
		this.value = value;
	}
	
	private final int value;
	
	public final int getValue() {
		return value;
	}
	
	public static int count() {
		return ItemType.values().length;
	}

	public static ItemType fromIndex(int index) {
		return ItemType.values()[index];
	}
}
