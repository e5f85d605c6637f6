/*
 * Keeps the pages a reader view turns through, in a CircularBuffer that the turn methods use as
 * five slots numbered 0 to 4, and tracks the page marked current. A forward or backward turn makes
 * a buffered page current, then shifts the slots by one and empties the slot that opens. In page
 * mode 0 a backward turn instead takes the last buffered page, and only when five or more are
 * held. clear and resetBitmaps empty the whole buffer after resetting or recycling its pages.
 */
package com.baidu.shucheng91.bookread.text.textpanel.page;

import com.baidu.shucheng91.bookread.text.textpanel.CircularBuffer;
import com.baidu.shucheng91.setting.AppSettings;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.ScreenManager;

/**
 * 页面缓存对象
 */
public final class PageCache {

    //页面显示和缓存对象
    private CircularBuffer<TextPage> pages = new CircularBuffer<TextPage>();
    /**
     * Page last passed to setCurrentPage; since setCurrentPage resets it, it holds no layout right
     * after being set.
     */
    private TextPage currPage;

    public PageCache() {
    }

    /**
     * Replaces the buffer as a whole; pages in the old buffer are neither reset nor recycled here.
     */
    public final void setPages(CircularBuffer<TextPage> pages) {
        this.pages = pages;
    }

    /**
     * 向前翻页
     */
    public final void scrollForward() {
        TextPage page = pages.getSlot(0);
        if (page != null) {
            page.reset();
        }
        setCurrentPage(pages.get(0));
        pages.setSlot(null, 0);
        // Shifts slots 1..4 down by one, e.g. the page in slot 3 moves to slot 2; slot 4 is then
        // emptied so no page sits in two slots.
        for (int i = 0; i < 4; ++i) {
            pages.setSlot(pages.getSlot(i + 1), i);
        }
        pages.setSlot(null, 4);
    }

    /**
     * 向后翻页
     */
    public final boolean flipPrevious() {
        TextPage page;
        // Page mode 1 works on the fixed slots and always reports success; other modes use the
        // buffer size and return false when fewer than five pages are held.
        if (AppSettings.getInstance().getPageMode() == 1) {
            page = pages.getSlot(4);
            if (page != null) {
                page.reset();
            }
            setCurrentPage(pages.get(4));
            pages.setSlot(null, 4);
            // Mirror of scrollForward: slots 0..3 move up by one and slot 0 is left empty.
            for (int i = 4; i > 0; --i) {
                pages.setSlot(pages.getSlot(i - 1), i);
            }
            pages.setSlot(null, 0);
            return true;
        } else {
            boolean flag = false;
            if (pages.size() >= 5) {
                flag = true;
                page = pages.removeLast();
                page.reset();
                setCurrentPage(page);
            }

            return flag;
        }
    }

    /**
     * 重新设置页面缓存中的数据
     */
    public final void resetBitmaps() {
        ErrorLogger.error("resetBitmap");
        TextPage page;
        // Mode 0 walks pages by index up to size(); other modes walk the five fixed slots, any of
        // which may be null.
        if (AppSettings.getInstance().getPageMode() == 0) {
            if (pages.size() != 0) {
                for (int i = 0; i < pages.size(); ++i) {
                    if (pages.get(i) != null) {
                        pages.get(i).recycle();
                    }
                }
            }
        } else {
            for (int i = 0; i <= 4; ++i) {
                page = pages.getSlot(i);
                if (page != null) {
                    page.recycle();
                }
            }
        }

        // Bitmaps are recycled first, then the screen manager is released and the buffer emptied.
        ScreenManager.getInstance().release();
        pages.clear();
    }

    // ---- The names TextDraw uses ----

    public final void moveForward() {
        scrollForward();
    }

    public final boolean moveBackward() {
        return flipPrevious();
    }

    /** Empties the page buffer, resetting the pages in it. */
    public final void clear() {
        if (AppSettings.getInstance().getPageMode() == 0) {
            for (int i = 0; i < pages.size(); ++i) {
                if (pages.get(i) != null) {
                    pages.get(i).reset();
                }
            }
        } else {
            for (int i = 0; i <= 4; ++i) {
                TextPage page = pages.getSlot(i);
                if (page != null) {
                    page.reset();
                }
            }
        }
        pages.clear();
    }

    /** Returns a page that left the buffer: its layout and bitmaps are dropped. */
    public final void recycle(TextPage page) {
        if (page != null) {
            page.reset();
        }
    }

    /**
     * 返回当前显示页面
     */
    public final TextPage getCurrentPage() {
        return currPage;
    }

    /**
     * 设置当前显示的页面
     *
     * @param page
     */
    public final void setCurrentPage(TextPage page) {
        currPage = page;
        if (page != null) {
            page.reset();
        }
    }
}
