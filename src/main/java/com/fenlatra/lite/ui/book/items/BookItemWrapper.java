/*
 * Presents another BookItem as its own by forwarding each data getter to the wrapped delegate, so
 * the wrapper holds no copy of the book's fields. getItemType is not forwarded, which lets
 * subclasses such as LastBookItem give the same book a different item type. The delegate is never
 * checked for null, so a null delegate fails on the first getter call.
 */
package com.fenlatra.lite.ui.book.items;

import com.fenlatra.lite.ui.book.BookItem;

public abstract class BookItemWrapper extends BookItem {

    private BookItem delegate;

    public BookItemWrapper(BookItem delegate) {
        this.delegate = delegate;
    }

    @Override
    public final String getTitle() {
        return delegate.getTitle();
    }

    @Override
    public final String getAuthor() {
        return delegate.getAuthor();
    }

    @Override
    public final String getIntro() {
        return delegate.getIntro();
    }

    @Override
    public final String getCategory() {
        return delegate.getCategory();
    }

    @Override
    public final long getCount() {
        return delegate.getCount();
    }

    @Override
    public final String getSubtitle() {
        return delegate.getSubtitle();
    }

    @Override
    public final long getSize() {
        return delegate.getSize();
    }

    @Override
    public final String getExtra() {
        return delegate.getExtra();
    }

    @Override
    public final long getTime() {
        return delegate.getTime();
    }

    @Override
    public final long getBadge() {
        return delegate.getBadge();
    }

    @Override
    public final int getType() {
        return delegate.getType();
    }

    @Override
    public final String getPath() {
        return delegate.getPath();
    }

    @Override
    public final Object getTag() {
        return delegate.getTag();
    }

    /**
     * Unlike the getters above, this method and the next three are not final, so a subclass may
     * override them instead of forwarding.
     */
    @Override
    public String getBookInfo() {
        return delegate.getBookInfo();
    }

    @Override
    public String getSiteId() {
        return delegate.getSiteId();
    }

    @Override
    public long getStickTime() {
        return delegate.getStickTime();
    }

    @Override
    public int getRank() {
        return delegate.getRank();
    }

    public final BookItem getDelegate() {
        return delegate;
    }
}
