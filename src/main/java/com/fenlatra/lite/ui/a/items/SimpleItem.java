/*
 * Holds the data for a simple row: an icon resource used as a background, a color int returned by
 * onRetry(), a title set by onMessage, a subtitle set by onAlert, and a badge kept as a
 * CharSequence so it can carry styled text.
 */
package com.fenlatra.lite.ui.a.items;

import com.fenlatra.lite.ui.list.ItemType;
import com.fenlatra.lite.ui.list.BaseListItem;

public final class SimpleItem extends BaseListItem {

    private int icon;

    /**
     * SimpleDelegate shows this value as decimal text on the number label rather than applying it
     * as a color.
     */
    private int color;

    private String title;

    private String subtitle;

    private CharSequence badge;

    @Override
    public final ItemType getItemType() {
        return ItemType.SIMPLE;
    }

    public final int getIcon() {
        return icon;
    }

    public final int onRetry() {
        return color;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final CharSequence getBadge() {
        return badge;
    }

    public final void setIcon(int icon) {
        this.icon = icon;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void onMessage(String content) {
        title = content;
    }

    public final void onAlert(String content) {
        subtitle = content;
    }

    public final void setBadge(CharSequence badge) {
        this.badge = badge;
    }
}
