/*
 * Enumerates the row types; each code serves as the adapter's view type, and ItemAdapter picks a
 * binder for it.
 */
package com.fenlatra.lite.ui.list;

/**
 * @description
 * 列表项类型
 */
public enum ItemType {
	NONE(0),
	DEFAULT(1),
	TITLE(2),
	SIMPLE(3),
	DETAIL(4),
	HISTORY(5),
	RELATE(6),
	NOTICE(7),
	TIPS(8),
	AUTHOR_TITLE(9),
	AUTHOR_WORKS(10),
	AUTHOR_MORE(11),
	SEARCH_QUICK(12),
	ACCURATE(13),
	/**
	 * COUNT shares code 13 with ACCURATE, so fromCode(13) yields ACCURATE; the type count comes
	 * from COUNT's position, not its code.
	 */
	COUNT(13);
	
	private final int code;
	
	private ItemType(int code) {
		this.code = code;
	}
	
	public final int getCode() {
		return code;
	}
	
	public final static int getTypeCount() {
		// COUNT is the fifteenth constant, so this returns 14.
		return COUNT.ordinal();
	}
	
	public final static ItemType fromCode(int code) {
		// Unknown codes fall back to NONE rather than null.
		ItemType type = ItemType.NONE;
		switch (code) {
		case 0:type = ItemType.NONE;break;
		case 1:type = ItemType.DEFAULT;break;
		case 2:type = ItemType.TITLE;break;
		case 3:type = ItemType.SIMPLE;break;
		case 4:type = ItemType.DETAIL;break;
		case 5:type = ItemType.HISTORY;break;
		case 6:type = ItemType.RELATE;break;
		case 7:type = ItemType.NOTICE;break;
		case 8:type = ItemType.TIPS;break;
		case 9:type = ItemType.AUTHOR_TITLE;break;
		case 10:type = ItemType.AUTHOR_WORKS;break;
		case 11:type = ItemType.AUTHOR_MORE;break;
		case 12:type = ItemType.SEARCH_QUICK;break;
		case 13:type = ItemType.ACCURATE;break;
		}
		
		return type;
	}
}
