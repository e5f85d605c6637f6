package com.baidu.shucheng91.bookread.ndb.magazine;

import java.io.Serializable;

/**
 * An online NDB book as the ndaction links describe it: id, name, format (1 text book, 2 comic,
 * 3 magazine), the catalogue XML path and the shop data. Passed to the readers as the "magazine"
 * extra.
 */
public class MagazineInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String bookId;
	private int bookType;
	private int format;
	private String xmlPath;
	private String description;
	private String url;
	private String coverUrl;
	private String author;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The shop book id; the book id itself when none was set. */
	public String getBookId() {
		return bookId != null ? bookId : id;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public String getXmlPath() {
		return xmlPath;
	}

	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getMagazineId() {
		return id;
	}

	public String getMagazineName() {
		return name;
	}

	public String getTitle() {
		return name;
	}

	public void setTitle(String title) {
		this.name = title;
	}
}
