/*
 * Serializable, with public fields only; count defaults to 0 and the Strings default to null.
 */
package com.fenlatra.lite.net.response.data;

/**
 * One line of a ranking: title, subtitle, its count and the unit of the count.
 */
public class RankEntry implements java.io.Serializable {
    public String title;
    public String subtitle;
    public int count;
    public String unit;

    public RankEntry() {
    }
}
