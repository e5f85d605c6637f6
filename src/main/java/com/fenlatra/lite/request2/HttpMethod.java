/*
 * HTTP verbs a Request can use; BasicNetwork switches on their ordinals.
 */
package com.fenlatra.lite.request2;

public enum HttpMethod {

	GET(0), POST(1), PUT(2), DELETE(3);

	HttpMethod(int i) {
		value = i;
	}

	private final int value;
}
