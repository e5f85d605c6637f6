/*
 * Selects reading pages for an ActivityStack search: a non-null activity matches when its page
 * type is magazine_online or text_view; null or any other type gives false.
 */
package com.baidu.shucheng91.payment;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ActivityStack;

final class ReadingActivityFilter implements ActivityStack.ActivityPredicate {
    final PurchaseHintActivity activity;

    ReadingActivityFilter(PurchaseHintActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean matches(BaseActivity _activity) {
        boolean matched = false;
        if (_activity != null) {
            BaseActivity.PageType pageType = _activity.getPageType();
            if (pageType == BaseActivity.PageType.magazine_online || pageType == BaseActivity.PageType.text_view) {
                matched = true;
            }
        }
        return matched;
    }
}
