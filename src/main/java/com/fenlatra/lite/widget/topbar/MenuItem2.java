package com.fenlatra.lite.widget.topbar;

/** A top bar menu entry as built from the page's showmenu call (type, url). */
public class MenuItem2 extends TopMenuItem {

    public MenuItem2(int type, String url) {
        super(type, url);
    }
}
