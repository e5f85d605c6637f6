package com.baidu.shucheng91.bookread.ndb.effect.geom;

/** A point of a touch, in view pixels. */
public final class TouchPoint {

	public final float x;
	public final float y;

	public TouchPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
