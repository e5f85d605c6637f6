/*
 * Comparator that also offers reset and setDirty hooks for cached sort state.
 */
package com.baidu.shucheng91.browser.comparator;

import java.util.Comparator;

public interface ResettableComparator<T> extends Comparator<T> {
	public void reset();
	public void setDirty(Boolean dirty);
}
