/*
 * Only holds the MenuStyle enum; the class itself cannot be instantiated.
 */
package com.fenlatra.lite;

/**
 * App-wide settings of the lite UI.
 */
public final class LiteConfig {

    private LiteConfig() {
    }

    /**
     * Look of a drop-down menu (MenuFragment.setStyle): its spacing and placement.
     */
    public enum MenuStyle {
        DEFAULT, COMPACT, UPLOAD
    }
}
