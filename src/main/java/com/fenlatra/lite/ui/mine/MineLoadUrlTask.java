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
        fragment.webView.loadUrl(page.entry.url);
    }
}
