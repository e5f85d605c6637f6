/*
 * Predicate that matches only non-null activities whose page type is text_view; the stored
 * activity takes no part in the test.
 */
package com.baidu.shucheng91;

import com.baidu.shucheng91.common.ActivityStack;

final class TextViewActivityFilter implements ActivityStack.ActivityPredicate {
    final BaseActivity activity;

    TextViewActivityFilter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean matches(BaseActivity t) {
        return t != null && t.getPageType() == BaseActivity.PageType.text_view;
    }
}
