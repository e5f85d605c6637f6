/*
 * Selects bookshelf pages for an ActivityStack search: an activity matches only when it is
 * non-null and its page type is bookshelf.
 */
package com.baidu.shucheng91.payment;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ActivityStack;

final class BookshelfActivityFilter implements ActivityStack.ActivityPredicate {
    final PurchaseHintActivity activity;

    BookshelfActivityFilter(PurchaseHintActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean matches(BaseActivity _activity) {
        return _activity != null && _activity.getPageType() == BaseActivity.PageType.bookshelf;
    }
}
