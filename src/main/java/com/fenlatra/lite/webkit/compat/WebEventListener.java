/*
 * Adds scroll and over-scroll notifications to the page callbacks, for ClientDispatcher.
 */
package com.fenlatra.lite.webkit.compat;

public interface WebEventListener extends WebContext, WebClientCallbacks {

    void scrollChanged(int l, int t);

    void overScrolled(int x, int y);

}
