/*
 * Background thread that prepares the book, splits owner.bitmap into pages and reports back
 * through a handler. It uses uiHandler when splitting yields no page list, and otherwise calls
 * onBookLoaded and then loadedHandler.
 */
package com.baidu.shucheng91.bookread.vipimage;

import com.nd.android.pandareaderlib.parser.layout.PageSplitter;
import com.nd.android.pandareaderlib.util.ErrorLogger;

/**
 * bitmap的加载及分页线程
 */
final class LoadBookThread extends Thread {
    final VipImage owner;

    LoadBookThread(VipImage ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public final void run() {
            try {
                // A failure here is only logged, and the page splitting below still runs.
                VipImage.prepareBook(owner);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }


        // The stored size plus 12 is clamped to the range 15 to 40. For example, a stored 30 gives
        // 42, which is clamped to 40, so a 400-pixel-wide screen gets 20*400/40 = 200 per line.
        int fontSize = owner.settingHolder.getFontSize() + 12;
        if (fontSize > 40) {
            fontSize = 40;
        } else if (fontSize < 15) {
            fontSize = 15;
        }
        int perLine = 20 * owner.screenWidth / fontSize;

        owner.fontSize = owner.settingHolder.getFontSize();
        owner.lineSpacing = owner.settingHolder.getLineSpacing();
        PageSplitter splitter = new PageSplitter(owner.bitmap, perLine, owner.screenHeight);
        owner.pageList = splitter.split();
        System.gc();
        if (owner.pageList == null) {
            owner.uiHandler.sendEmptyMessage(0);
        } else {
            VipImage.onBookLoaded(owner);
            owner.loadedHandler.sendEmptyMessage(0);
        }
    }
}
