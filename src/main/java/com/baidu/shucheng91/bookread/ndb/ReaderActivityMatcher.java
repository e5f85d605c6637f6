/*
 * Given to ActivityStack as a predicate. Any BaseActivity whose page type is text_view matches.
 */
package com.baidu.shucheng91.bookread.ndb;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ActivityStack;

/** Matches the text reader (page type text_view), so the chapter list can close an open one. */
final class ReaderActivityMatcher implements ActivityStack.ActivityPredicate {
	final NdbType1Activity activity;

	ReaderActivityMatcher(NdbType1Activity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean matches(BaseActivity candidate) {
		// Comparing from the constant side makes a null page type give false rather than throw.
		return BaseActivity.PageType.text_view.equals(candidate.getPageType());
	}
}
