/*
 * Predicate over requests; RequestQueue uses it to pick which requests cancelAll cancels.
 */
package com.fenlatra.lite.request2;

public interface RequestFilter {
	public abstract boolean apply(Request<?> request);
}
