/*
 * Tappable rectangle and its action. PageData creates one per event line and passes a single
 * number whose meaning depends on the type.
 */
package com.nd.android.pandareaderlib.parser.ndb.model;

import android.graphics.Rect;

/**
 * A hot area on a magazine page and what a tap on it does: type 1 opens layer {@link #layerIndex}
 * of the page, type 2 goes to page {@link #targetPage}.
 */
public class PageEvent {

	public static final int TYPE_LAYER = 1;
	public static final int TYPE_JUMP = 2;

	public int type;
	public int targetPage;
	public int layerIndex;
	/** The area in page image pixels. */
	public final Rect area = new Rect();

	/**
	 * Leaves type 0 and an empty area for the caller to fill.
	 */
	public PageEvent() {
	}

	public PageEvent(int type, int arg, Rect area) {
		this.type = type;
		// Type 2 stores arg as the target page; every other type, unknown ones included, stores it
		// as the layer index.
		if (type == TYPE_JUMP) {
			targetPage = arg;
		} else {
			layerIndex = arg;
		}
		// The area is copied, so later changes to the given Rect do not move the event; null
		// leaves it empty.
		if (area != null) {
			this.area.set(area);
		}
	}
}
