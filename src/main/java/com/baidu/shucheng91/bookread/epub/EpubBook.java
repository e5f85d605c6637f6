/*
 * Holds the metadata and chapter list of one parsed EPUB, which are filled in through setters and
 * read back by the chapter screen.
 */
package com.baidu.shucheng91.bookread.epub;

import java.util.List;

public final class EpubBook {

	private String title,
	               cover,
	               publisher,
	               publishDate,
	               isbn,
	               language;
	
	/**
	 * Starts empty so that appendSummary can concatenate pieces without a "null" prefix.
	 */
	private String summary = "";
	private List<EpubChapter> chapters;
	
	private String subtitle = "";
	
	private String description = null;
	
	private String bookPath;
	
	private String rights;
	
	private String copyright;
	
	/**
	 * The path is fixed at construction; the chapter screen uses it as the key for the
	 * reading-history lookup.
	 */
	EpubBook(String bookPath) {
		this.bookPath = bookPath;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setCover(String cover) {
		this.cover = cover;
	}

	public final void appendSummary(String summary) {
		this.summary += summary;
	}
	public final void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public final void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public final void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public final void setLanguage(String language) {
		this.language = language;
	}

	public final List<EpubChapter> getChapters() {
		return chapters;
	}

	/**
	 * A null or empty list is ignored, so getChapters stays null until a nonempty list arrives,
	 * and a later empty list never clears an earlier one.
	 */
	public final void setChapters(List<EpubChapter> chapters) {
		if (chapters != null && chapters.size() > 0)
			this.chapters = chapters; 
	}

	public final String getBookPath() {
		return bookPath;
	}

	public final String getRights() {
		return rights;
	}

	public final void setRights(String rights) {
		this.rights = rights;
	}

	public final String getCopyright() {
		return copyright;
	}

	public final void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public final void setDescription(String description) {
		this.description = description;
	}
	
}
