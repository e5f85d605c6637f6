package com.melritix.engine;

/**
 * One appended slice: its time, its source range [start, limit) and where it begins in the pager
 * text. update overwrites every field so the object can be reused.
 */
public final class Segment {
	private long time;
	private int length;
	private int start;
	private int end;
	private int textOffset;

	public Segment(long time, int start, int limit, int textOffset) {
		this.time = time;
		this.length = limit - start;
		this.start = start;
		this.end = limit;
		this.textOffset = textOffset;
	}

	public final void update(long time, int start, int limit, int textOffset) {
		this.time = time;
		this.length = limit - start;
		this.start = start;
		this.end = limit;
		this.textOffset = textOffset;
	}

	public final long getTime() {
		return time;
	}

	/** The paragraph the slice was taken from: the time it was appended under. */
	public final long getPageId() {
		return time;
	}

	/** Where the slice starts in its paragraph's line. */
	public final int getOffset() {
		return start;
	}

	public final int getStart() {
		return start;
	}

	public final int getEnd() {
		return end;
	}

	public final int getLength() {
		return length;
	}
}
