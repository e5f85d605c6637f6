/*
 * Callback pair for a menu appearing and disappearing; neither method takes arguments.
 */
package com.baidu.shucheng91.common.menu;

/** Told when a reader's menu is shown and hidden. */
public interface MenuVisibilityListener {

	void onShow();

	void onHide();
}
