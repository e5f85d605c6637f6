/*
 * Holds a section title's state: the title text, an action label read through onRetry(), the
 * ClickAction that a tap on the label reports, a loading flag and a position. TitleDelegate reads
 * these to choose between the progress bar and the label, and ClearTitleAction sets loading
 * through startLoading.
 */
package com.fenlatra.lite.ui.a.items;

import com.fenlatra.lite.ui.list.ClickAction;
import com.fenlatra.lite.ui.list.ItemType;
import com.fenlatra.lite.ui.list.BaseListItem;

public final class TitleItem extends BaseListItem {

    /** 标题 */
    private String title;

    /** 动作标题 */
    private CharSequence actionLabel;

    /** 是否显示加载进度 */
    private boolean loading = false;

    /** 点击动作. */
    private ClickAction action;

    @SuppressWarnings("unused")
    private int position;
    
    @Override
    public final ItemType getItemType() {
        return ItemType.TITLE;
    }

    /**
     * @return {@link #title}
     */
    public final String getTitle() {
        return title;
    }

    /**
     * @return {@link #actionLabel}
     */
    public final CharSequence onRetry() {
        return actionLabel;
    }

    public final boolean getLoading() {
        return loading;
    }
    
    public final ClickAction getAction() {
        return action;
    }

    public final void setPosition(int position) {
        this.position = position;
    }
    
    public final void onMessage(String title) {
        this.title = title;
    }

    /**
     * @param actionLabel
     *            {@link #actionLabel}
     */
    public final void setActionLabel(CharSequence actionLabel) {
        this.actionLabel = actionLabel;
    }
    
    /**
     * Only sets the flag; the class has no call that sets it back to false, so a TitleItem stays
     * loading after this.
     */
    public final void startLoading() {
        loading = true;
    }
    
    public final void setAction(ClickAction action) {
        this.action = action;
    }
}
