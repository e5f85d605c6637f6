/*
 * Public Serializable fields only, each null or 0 by default; entries of this type make up the
 * items list of ChapterList.
 */
package com.fenlatra.lite.net.response.model;

/**
 * One chapter of a chapter list: id, name, URL, the content rule (source) and encoding when they
 * differ from the list's, and its extra id, flag and data.
 */
public class ChapterItem implements java.io.Serializable {
    public int chapterId;
    public String name;
    public String url;
    public String source;
    public String encoding;
    public int extraInfo;
    public int extraFlag;
    public String extraData;

    public ChapterItem() {
    }
}
