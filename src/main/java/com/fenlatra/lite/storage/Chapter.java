/*
 * Plain chapter row with bean accessors, several alias getters over the same fields, a full copy,
 * and a flag that records whether the chapter text is stored.
 */
package com.fenlatra.lite.storage;

/**
 * One chapter row of the chapter table of a book.
 */
public class Chapter {
    private int index;
    private int chapterId;
    private String name;
    private String siteId;
    private String url;
    private String absUrl;
    private String regex;
    private String charset;
    /**
     * 1 means the text is stored, as isCached and isContentReady read it; every other value counts
     * as not stored.
     */
    private int flag;
    private int mixedChapterId;
    private int useUnicode;
    private String sourceUrl;

    public Chapter() {
    }

    /**
     * Takes all twelve fields in declaration order. Neighbouring strings and ints share a type, so
     * the order must match exactly or values land in the wrong fields without a compile error.
     */
    public Chapter(int index, int chapterId, String name, String siteId, String url, String absUrl, String regex, String charset, int flag, int mixedChapterId, int useUnicode, String sourceUrl) {
        this.index = index;
        this.chapterId = chapterId;
        this.name = name;
        this.siteId = siteId;
        this.url = url;
        this.absUrl = absUrl;
        this.regex = regex;
        this.charset = charset;
        this.flag = flag;
        this.mixedChapterId = mixedChapterId;
        this.useUnicode = useUnicode;
        this.sourceUrl = sourceUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAbsUrl() {
        return absUrl;
    }

    public void setAbsUrl(String absUrl) {
        this.absUrl = absUrl;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getMixedChapterId() {
        return mixedChapterId;
    }

    public void setMixedChapterId(int mixedChapterId) {
        this.mixedChapterId = mixedChapterId;
    }

    public int getUseUnicode() {
        return useUnicode;
    }

    public void setUseUnicode(int useUnicode) {
        this.useUnicode = useUnicode;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * getSortIndex reads index and getId reads chapterId; they are aliases, not separate values.
     */
    public int getSortIndex() {
        return index;
    }

    public int getId() {
        return chapterId;
    }

    /**
     * Reads absUrl, not url.
     */
    public String getBaseUrl() {
        return absUrl;
    }

    public boolean isCached() {
        // Only flag 1 counts, so flag 2 or -1 gives false; isContentReady applies the same test.
        return flag == 1;
    }

    public Chapter copy() {
        // Passes every field to the constructor. The fields are primitives or immutable strings,
        // so a setter on either object never changes the other.
        return new Chapter(index, chapterId, name, siteId, url, absUrl, regex, charset, flag, mixedChapterId, useUnicode, sourceUrl);
    }

    /**
     * Alias of getCharset.
     */
    public String getEncoding() {
        return charset;
    }

    /** Whether the chapter text is stored as unicode escapes (1) or plain text (0). */
    public int getDecodeMode() {
        return useUnicode;
    }

    /** Whether the chapter text has been fetched and stored. */
    public boolean isContentReady() {
        return flag == 1;
    }

    /** Marks the chapter's text as fetched and stored (flag 1), the state its row keeps after a download. */
    public void resetState() {
        // Sets flag 1 whatever it held before, which makes isCached and isContentReady return
        // true.
        flag = 1;
    }
}
