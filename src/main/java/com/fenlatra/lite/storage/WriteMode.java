/*
 * Three write modes, each holding an int code of 0, 1 or 2.
 */
package com.fenlatra.lite.storage;

public enum WriteMode {
	NONE(0),
	APPEND(1),
	REPLACE(2),
	;
	
	private WriteMode(int value){
		this.value = value;
	}
	
	private final int value;
}
