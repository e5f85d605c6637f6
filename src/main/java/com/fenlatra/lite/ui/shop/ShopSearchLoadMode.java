/*
 * Two modes for a search load: add more results to the list, or reset it.
 */
package com.fenlatra.lite.ui.shop;

public enum ShopSearchLoadMode {
	APPEND, RESET;
}
