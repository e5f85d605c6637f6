/*
 * Keeps a back/forward list of page numbers, capped at 50, with a 1-based cursor naming the
 * current entry; back and forward move the cursor and return the entry it lands on, or null at
 * either end.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import java.util.LinkedList;

public final class PageHistory {
	private LinkedList<Integer> history = null;
	private int cursor = 0;
	
	public PageHistory() {
		history = new LinkedList<Integer>();
	}
	
	public void removeLast() {
		int count = history.size();
		if(count > 0 && cursor == count) {
			cursor--;
			history.remove(count - 1);
		}
	}

	public synchronized void push(Integer i) {
		// Below the cap the cursor advances with the new entry; at the cap the oldest entry is
		// dropped and the cursor stays put, so a cursor of 50 then names the new last entry.
		if(history.size() < 50) {
		    cursor++;
		    history.add(i);
		} else {
			history.remove();
			history.add(i);
		}
	}
	
	public void pushAfterCursor(Integer i) {
		// The cursor is moved to the end first, so the entry is appended and becomes current
		// wherever the cursor was.
		cursor = history.size();
		push(i);
	}

	public Integer back() {
	    int count = history.size();
		if(count > 1 && cursor > 1) {
			// Pre-decrement, then convert to 0-based: with [3, 7, 9] and cursor 3, the cursor
			// drops to 2 and 7 (index 1) is returned.
			return history.get(--cursor - 1);
		} else {
			return null;
		}
	}
	
	public Integer forward() {
	    int count = history.size();
		if(count > 1 && cursor < count) {
			return history.get(++cursor - 1);
		} else {
			return null;
		}
	}
	
	public boolean canGoBack() {
	    int count = history.size();
		return count > 1 && cursor > 1 && cursor <= count;
	}

	public boolean canGoForward() {
	    int count = this.history.size();
		return count > 1 && cursor > 0 && cursor < count;
	}
	
	public boolean isEmpty() {
		return history.isEmpty();
	}
	
	public void clear() {
		history.clear();
		cursor = 0;
	}
	
}
