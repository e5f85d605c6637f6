/*
 * Handles a click for FileBrowser's search control: when browser.keywordEmpty is set it clears the
 * search state, hides the keyboard and closes the panel; otherwise it reads the keyword and, if
 * one is present, starts a whole search through the browser's handler.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.text.TextUtils;
import android.view.View;

import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;

final class SearchToggleListener implements View.OnClickListener {
    final FileBrowser browser;

    SearchToggleListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(View view) {
        if (browser.keywordEmpty) {
            browser.wholeSearch = false;
            browser.searchScopeIndex = -1;
            CommonUtils.hideKeyboard(browser);
            browser.resetSearch();
            browser.hideSearchPanel();
            return;
        }
        // readSearchKeyword has to run before the emptiness check because it fills
        // browser.searchKeyword; wholeSearch is set even when the empty-keyword toast path returns
        // early.
        FileBrowser.readSearchKeyword(browser);
        browser.wholeSearch = true;
        if (TextUtils.isEmpty(browser.searchKeyword)) {
            ToastUtil.showMessage(R.string.nullforsearch);
            return;
        }
        browser.searchScopeIndex = 0;
        browser.hideSearchPanel();
        browser.handler.sendEmptyMessage(7030);
    }
}
