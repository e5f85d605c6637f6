/*
 * Static quoting helper for values placed inside hand-built SQL literals; the protected
 * constructor lets the sql-package alias extend it.
 */
package com.baidu.shucheng91.common.db;

/**
 * Helps build SQL by hand: {@link #escape(String)} makes a value safe inside a single-quoted SQL
 * string literal.
 */
public class SqlUtil {
    protected SqlUtil() {
    }

    /** Doubles every single quote; null becomes "". */
    public static String escape(String value) {
        if (value == null) {
            return "";
        }
        // Example: O'Neil becomes O''Neil, which SQLite reads back with one quote.
        return value.replace("'", "''");
    }
}
