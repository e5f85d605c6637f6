/*
 * Starts or continues a keyword search when the search button is tapped. It reads the input box
 * and rejects a keyword that is empty (silently), longer than 10 characters, or holds anything but
 * ASCII letters, ASCII digits or characters at or above 128; the last two cases show a toast. A
 * new, changed or dirty keyword resets the search state, saves the current character offset as the
 * start point, and creates or repositions the shared TextSearcher before searching. Repeating the
 * same keyword just continues the search. Both paths end by showing the results.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;
import android.widget.Toast;

import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.search.TextSearcher;
import com.nd.android.pandareaderlib.util.Logger;
import com.melmemex.zhuishu.R;

import java.io.IOException;

/**
 * 关键字查找 .
 * <p>
 * 当点击关键字查找将触发
 * </P>
 * 
 */
final class KeywordSearchClickListener implements View.OnClickListener {
    // 文本视图
    final TextViewerActivity activity;

    /**
     * 构建一个关键字查找监听器.
     * <p> 
     * 当点击关键字查找将触发
     * </p>
     * 
     * @param activity 当前文本视图
     */
    KeywordSearchClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // While textDraw is busy the click is dropped, and no search state changes.
        if (activity.textDraw.isBusy()) {
            return;
        }

        // After a finished search the old keyword and highlights are cleared, so the equality test
        // below sees null and treats the input as a new search.
        if (activity.searchFinished) {
            activity.searchKeyword = null;
            // hide highlight text
            activity.textDraw.clearMarks();
            activity.textDraw.relayout();
            activity.textDraw.invalidate();
            activity.searchResultCount = 0;
        }

        CommonUtils.hideSoftInput(activity.inputBox);
        String keyword = activity.inputBox.getText().toString();
        boolean valid = false;
        if (keyword != null && keyword.length() != 0) {
            if (keyword.length() > 10) {
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.keywordLone), Toast.LENGTH_SHORT).show();
            } else {
                valid = true;
                int len = keyword.length();
                for (int i = 0; i < len; i++) {
                    char ch = keyword.charAt(i);
                    // Example: "书ab" passes every character, while "ab c" stops at the space with
                    // the error toast and valid false.
                    if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z')
                            || (ch >= 'A' && ch <= 'Z') || ch >= 128) {
                        valid = true;
                    } else {
                        Toast.makeText(activity.getApplicationContext(),
                                activity.getString(R.string.keywordError), Toast.LENGTH_SHORT)
                                .show();
                        valid = false;
                        break;
                    }
                }
            }
        }
        if (!valid) {
            return;
        }
        // A new search runs when searchDirty is set, when there is no previous keyword, or when
        // the text differs. Typing "abc" after "abd" therefore resets; typing "abc" again only
        // continues.
        if (activity.searchDirty || activity.searchKeyword == null
                || !activity.searchKeyword.equals(keyword)) {
            activity.searchDirty = false;
            activity.resetSearch();

            if (activity.searchResultCount != 0) {
                activity.clearSearchResults();
                activity.searchResultCount = 0;
            }
            activity.searchKeyword = keyword.trim();

            // backup offset
            activity.searchOffset = activity.textDraw.getCharOffset();
            // searchPageIndex is captured only while it is zero, so a page recorded by an earlier
            // search is kept.
            if (activity.searchPageIndex == 0) {
                activity.searchPageIndex = activity.textDraw.getCurrentPageIndex();
            }
            // The first search builds the TextSearcher over textPath from searchOffset and runs
            // it. Later searches move it with setOffset(..., true). An IOException is only logged,
            // and startSearch still runs.
            if (activity.searchEngine == null) {
                activity.searchEngine = new TextSearcher(activity.textPath, activity.searchOffset);
                try {
                    activity.searchEngine.search();
                } catch (IOException e) {
                    Logger.e(e);
                }
            } else {
                try {
                    activity.searchEngine.setOffset(activity.searchOffset, true);
                } catch (IOException e) {
                    Logger.e(e);
                }
            }
            if (!activity.searchKeyword.equals("")) {
                activity.isNoting = true;
                activity.startSearch();
            }
        } else {
            activity.isNoting = true;
            activity.startSearch();
        }
        // Results are shown on both the new-search and the continue paths.
        activity.showSearchResult();
    }

}
