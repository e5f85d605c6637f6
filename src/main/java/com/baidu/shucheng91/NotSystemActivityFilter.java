/*
 * Predicate given by OpenDownloadClickListener to the activity stack, matching an activity whose
 * page type is none of the eight excluded kinds.
 */
package com.baidu.shucheng91;

import com.baidu.shucheng91.common.ActivityStack;

final class NotSystemActivityFilter implements ActivityStack.ActivityPredicate {
    final OpenDownloadClickListener outerHandler;

    NotSystemActivityFilter(OpenDownloadClickListener listener) {
        outerHandler = listener;
    }

    @Override
    public final boolean matches(BaseActivity tmp) {
        BaseActivity.PageType type = tmp.getPageType();
        // The constant is the receiver of each equals call, so an activity whose page type is null
        // matches.
        return !BaseActivity.PageType.info_browser.equals(type)
                && !BaseActivity.PageType.other.equals(type)
                && !BaseActivity.PageType.typeface.equals(type)
                && !BaseActivity.PageType.download_panel.equals(type)
                && !BaseActivity.PageType.synchro_dialog.equals(type)
                && !BaseActivity.PageType.synchro_shelf.equals(type)
                && !BaseActivity.PageType.bookshelf.equals(type)
                && !BaseActivity.PageType.bookshop.equals(type);
    }
}
