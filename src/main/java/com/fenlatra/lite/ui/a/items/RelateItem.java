/*
 * Holds the data for a related-entry row: an icon resource, a color read back through onRetry(), a
 * title set by onMessage, a subtitle set by onAlert, and a badge value. RelateDelegate reads every
 * field except the badge.
 */
package com.fenlatra.lite.ui.a.items;

import com.fenlatra.lite.ui.list.ItemType;
import com.fenlatra.lite.ui.list.BaseListItem;

public final class RelateItem extends BaseListItem {

    private int icon;

    /**
     * Passed to Resources.getColor by RelateDelegate, so it must be a color resource id, not a
     * packed ARGB value.
     */
    private int color;

    private String title;

    private String subtitle;

    private int badge;

    @Override
    public final ItemType getItemType() {
        return ItemType.RELATE;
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

    public final void setIcon(int icon) {
        this.icon = icon;
    }

    public final void setBadge(int badge) {
        this.badge = badge;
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
}
