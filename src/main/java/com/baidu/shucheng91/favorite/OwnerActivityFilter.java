/*
 * Predicate for ActivityStack.findActivity that matches an activity whose page type is text_view
 * or pdf_viewer. FavoriteOpener uses it to find an open viewer and finish it before opening
 * another book.
 */
package com.baidu.shucheng91.favorite;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.BaseActivity.PageType;
import com.baidu.shucheng91.common.ActivityStack;

final class OwnerActivityFilter implements ActivityStack.ActivityPredicate {
    final FavoriteOpener owner;

    OwnerActivityFilter(FavoriteOpener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean matches(BaseActivity activity) {
        if (activity != null) {
            PageType type = activity.getPageType();
            if (type == PageType.text_view || type == PageType.pdf_viewer) {
                return true;
            }
        }
        return false;
    }
}
