/*
 * Loads a page config into the fragment's web view. It uses entry.url when both entry and that url
 * are non-null, and pageUrl otherwise.
 */
package com.fenlatra.lite.ui.mine;

import com.fenlatra.lite.response.BookInfo;

final class MineLoadUrlTask implements Runnable {
    final MineFragment fragment;
    private final BookInfo.BookConfig page;

    MineLoadUrlTask(MineFragment fragment, BookInfo.BookConfig page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void run() {
        // showSysData only checked pageUrl; the entry, when the config has one, names the same page.
        fragment.webView.loadUrl(page.entry != null && page.entry.url != null ? page.entry.url : page.pageUrl);
    }
}
