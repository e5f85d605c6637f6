/*
 * Plain holder of one book's read position. It has getters and setters, short accessor names over
 * the same six fields, and alias getters that read existing fields under other names. Nothing is
 * validated, and a record from the no-argument constructor has index 0 and null strings.
 */
package com.fenlatra.lite.data;

/**
 * Read position kept for one book: the chapter index and name, the chapter URL, the sync key,
 * the base URL of the source and the cover URL.
 */
public class ReadRecord {
    private int index;
    private String name;
    private String url;
    private String key;
    private String baseUrl;
    private String imgUrl;

    public ReadRecord() {
    }

    /**
     * Stores the arguments as given, in the order index, name, url, key, baseUrl, imgUrl.
     */
    public ReadRecord(int index, String name, String url, String key, String baseUrl, String imgUrl) {
        this.index = index;
        this.name = name;
        this.url = url;
        this.key = key;
        this.baseUrl = baseUrl;
        this.imgUrl = imgUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /** The sync key, sent back to the server as the read token. */
    public String getToken() {
        return key;
    }

    /** The book title the record was saved with (kept in the base-URL column). */
    public String getTitle() {
        return baseUrl;
    }

    /**
     * The short accessors return the same fields as the get methods, with no checks.
     */
    public int index() {
        return index;
    }

    public String name() {
        return name;
    }

    public String url() {
        return url;
    }

    public String key() {
        return key;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public String imgUrl() {
        return imgUrl;
    }

    /**
     * Reads the same field as getImgUrl and imgUrl.
     */
    public String getImageUrl() {
        return imgUrl;
    }
}
