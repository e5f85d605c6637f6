/*
 * Predicate for ActivityStack lookups that accepts only activities whose page type is text_view,
 * so UMDContents can find an open text viewer.
 */
package com.baidu.shucheng91.bookread.umd;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ActivityStack;

final class TextViewActivityFilter implements ActivityStack.ActivityPredicate
{
	final UMDContents contents;
	TextViewActivityFilter(UMDContents contents)
	{this.contents = contents;}
	
	@Override
	public final boolean matches(BaseActivity activity)
	{
		BaseActivity.PageType type = activity.getPageType();
		return BaseActivity.PageType.text_view.equals(type);
	}
}
