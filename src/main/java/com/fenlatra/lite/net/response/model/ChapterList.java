/*
 * Groups ChapterItem entries with the book-wide defaults they refer to; items is an ArrayList that
 * stays null until filled.
 */
package com.fenlatra.lite.net.response.model;

import java.util.ArrayList;

/**
 * The chapters of a book at one source: the book's id and name, when it was last updated, the
 * default content rule and encoding, and the chapters.
 */
public class ChapterList implements java.io.Serializable {
    public long bookId;
    public String bookName;
    public long lastUpdate;
    public String defaultSource;
    public String defaultEncoding;
    public ArrayList<ChapterItem> items;

    public ChapterList() {
    }
}
