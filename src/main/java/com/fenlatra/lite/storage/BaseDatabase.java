/*
 * Base type for the database wrappers; each subclass implements open and close.
 */
package com.fenlatra.lite.storage;

public abstract class BaseDatabase {

	public BaseDatabase() {

	}

	public BaseDatabase(byte unused) {

	}

	/**
	 * e.g. it's becomes 'it''s', and null gives the bare word NULL.
	 */
	protected static String quote(final String value) {
		return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
	}

	public abstract boolean open();

	public abstract void close();
}
