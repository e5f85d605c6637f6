/*
 * Enumerates the actions a row click can report; each constant carries an int code, and the codes
 * 0 to 11 follow declaration order.
 */
package com.fenlatra.lite.ui.list;

/**
 * @description
 * 列表项点击动作 
 */
public enum ClickAction {
	NONE(0),
	CLEAR(1),
	REPLACE(2),
	SEARCH(3),
	READ(4),
	NOTICEON(5),
	NOTICEOFF(6),
	ACCURATE(7),
	FAVORITE(8),
	CATALOG(9),
	AUTHOR(10),
	QUICK_SEARCH(11);
	
	private final int code;
	
	private ClickAction(int code) {
		this.code = code;
	}
	
	public final int getCode() {
		return code;
	}
	
	/**
	 * Maps a code back to its constant; a code outside 0 to 11 returns null, so callers must check
	 * before use.
	 */
	public final static ClickAction fromCode(int code) {
		ClickAction action = null;
		switch (code) {
		case 0:action = ClickAction.NONE;break;
		case 1:action = ClickAction.CLEAR;break;
		case 2:action = ClickAction.REPLACE;break;
		case 3:action = ClickAction.SEARCH;break;
		case 4:action = ClickAction.READ;break;
		case 5:action = ClickAction.NOTICEON;break;
		case 6:action = ClickAction.NOTICEOFF;break;
		case 7:action = ClickAction.ACCURATE;break;
		case 8:action = ClickAction.FAVORITE;break;
		case 9:action = ClickAction.CATALOG;break;
		case 10:action = ClickAction.AUTHOR;break;
		case 11:action = ClickAction.QUICK_SEARCH;break;
		}
		
		return action;
	}
}
