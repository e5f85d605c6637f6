/*
 * A title row in the bookmark list. It holds the heading text and reports TITLE both as its
 * MarkType and as view type value 2, so the adapter binds it with MarkTitleViewFactory, disables
 * it and reports it as pinned. It is not a MarkBaseItem, so the click listeners ignore it.
 */
package com.fenlatra.lite.ui.mark.item;

import com.fenlatra.lite.ui.mark.MarkItem;
import com.fenlatra.lite.ui.mark.MarkType;

/**
 * 书签列表中的Title类型的Item
 */
public final class MarkTitleItem implements MarkItem {

    private String title;

    private Object data;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final Object getContent() {
        return data;
    }

    @Override
    public final int getViewType() {
        return MarkType.TITLE.getValue();
    }

    @Override
    public final MarkType getType() {
        return MarkType.TITLE;
    }
}
