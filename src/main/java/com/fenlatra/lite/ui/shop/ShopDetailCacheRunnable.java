/*
 * Runnable that downloads the cover at the given URL into the detail fragment's bookImage, reading
 * that field when it runs rather than when it is built.
 */
package com.fenlatra.lite.ui.shop;

import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;

final class ShopDetailCacheRunnable implements Runnable
{
    final ShopDetailFragment fragment;
    private final String url;
    
    ShopDetailCacheRunnable(final ShopDetailFragment fragment, final String url) {
        this.fragment = fragment;
        this.url = url;
    }
    
    @Override
    public final void run() {
        BookCacheHelper.downloadCover(url, this.fragment.bookImage);
    }
}
