/*
 * Plain serializable bean for one download-list entry; every field has a getter and a setter, and
 * no method checks a value. Several accessor pairs are aliases that write the same field, so
 * setting one changes what the others return.
 */
package com.nd.android.pandareaderlib.parser.ndb.record;

import java.io.Serializable;

/**
 * One row of the download list for an online NDB book (magazine, comic or text book): its address
 * (an {@link com.nd.android.pandareaderlib.parser.ndb.NdbAddress} string, also called path or key),
 * its id in the list, its name and date, its state and the last chapter and page read.
 */
public class MagazineRecord implements Serializable {

	/**
	 * Fixed so that records serialized earlier stay readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String address;
	private String name;
	private String date;
	private int state;
	private int chapterIndex;
	private int pageIndex;
	/** Reading position inside the chapter, "``:" + location + "/" + sectOffset. */
	private String location;
	private String description;
	private String url;
	private String coverUrl;
	private String sourceUrl;

	/**
	 * A new record starts with state, chapter and page 0 and no location; all other fields are
	 * null.
	 */
	public MagazineRecord() {
		initialize();
	}

	/** Resets the reading state: no chapter, page or position chosen, state 0. */
	public void initialize() {
		// Only the reading fields are reset; id, address, name, date and the URLs are kept.
		state = 0;
		chapterIndex = 0;
		pageIndex = 0;
		location = null;
	}

	/**
	 * Alias of initialize.
	 */
	public void init() {
		initialize();
	}

	/**
	 * Another alias of initialize.
	 */
	public void initDefaults() {
		initialize();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The same id field as getId and setId.
	 */
	public String getBookId() {
		return id;
	}

	public void setBookId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Path and key are other names for address; all three setters overwrite that one field.
	 */
	public String getPath() {
		return address;
	}

	public void setPath(String path) {
		this.address = path;
	}

	public String getKey() {
		return address;
	}

	public void setKey(String key) {
		this.address = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The same state field as getState and setState.
	 */
	public int getStatus() {
		return state;
	}

	public void setStatus(int status) {
		this.state = status;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
}
