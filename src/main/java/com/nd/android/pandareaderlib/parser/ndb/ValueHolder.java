/*
 * Holds one value. setValue stores it first and then calls four empty hooks in a fixed order, so
 * every hook can already read it through getValue.
 */
package com.nd.android.pandareaderlib.parser.ndb;

/**
 * A value slot with a callback: the reader views and dialogs hand their results to a holder by
 * calling {@link #setValue(Object)}, which keeps the value and reports it to the subclass through
 * {@link #onResult(Object)}, {@link #onValue(Object)}, {@link #onComplete()} and
 * {@link #onFinish()} (override the one you need). {@link #reset()} drops the value.
 */
public class ValueHolder<T> {

	private T value;

	public ValueHolder() {
	}

	public ValueHolder(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public boolean hasValue() {
		// A stored null counts as no value.
		return value != null;
	}

	/**
	 * Because of erasure the cast is not checked here; a value of the wrong type fails only where
	 * it is later used as T.
	 */
	@SuppressWarnings("unchecked")
	public void setValue(Object value) {
		this.value = (T) value;
		// The order is always onResult, onValue, onComplete, then onFinish, each run on the
		// caller's thread.
		onResult(value);
		onValue(value);
		onComplete();
		onFinish();
	}

	/** Drops the held value. */
	public void clear() {
		value = null;
	}

	public void reset() {
		clear();
	}

	public void onResult(Object value) {
	}

	public void onValue(Object value) {
	}

	public void onComplete() {
	}

	public void onFinish() {
	}
}
