/*
 * Subclass under another package that only inherits escape; the private constructor prevents
 * instances.
 */
package com.baidu.shucheng91.common.sql;

/**
 * The SQL helper under the package name some stores import; see
 * {@link com.baidu.shucheng91.common.db.SqlUtil}.
 */
public final class SqlUtil extends com.baidu.shucheng91.common.db.SqlUtil {
    private SqlUtil() {
    }
}
