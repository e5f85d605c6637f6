/*
 * A Serializable pair of public fields; the no-argument constructor leaves both null until they
 * are set.
 */
package com.fenlatra.lite.net.protocol.data;

/**
 * One tab of the discover page: its title and the page it shows.
 */
public class TabItem implements java.io.Serializable {
    public String title;
    public String url;

    public TabItem() {
    }

    public TabItem(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
