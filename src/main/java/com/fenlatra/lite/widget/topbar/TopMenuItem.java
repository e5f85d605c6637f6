package com.fenlatra.lite.widget.topbar;

/**
 * The menu entry a web page puts on the top bar: a layout type and the URL of the menu page.
 */
public class TopMenuItem {
    private final int type;
    private final String url;

    public TopMenuItem(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public final int getType() {
        return type;
    }

    /** The layout the menu page is shown with; the item's type. */
    public final int getLayoutType() {
        return type;
    }

    public final String getUrl() {
        return url;
    }
}
