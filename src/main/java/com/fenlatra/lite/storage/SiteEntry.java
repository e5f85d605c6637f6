/*
 * Holds a book id paired with a site id, as SiteTable reads them from one row of the site table.
 */
package com.fenlatra.lite.storage;

import android.text.TextUtils;

public final class SiteEntry {

	private String bookId;
	private String siteId;

	public SiteEntry(String bookId, String siteId) {
		this.bookId = bookId;
		this.siteId = siteId;
	}

	public String getBookId() {
		return bookId;
	}

	public String getSiteId() {
		return siteId;
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;

		if (o != null) {
			if (this == o) {
				equal = true;
			} else if (o instanceof SiteEntry) {
				SiteEntry siteEntry = (SiteEntry) o;
				// Equality depends only on a non-empty, matching book id and ignores site ids;
				// with an empty book id, only identity via super.equals counts.
				if (!TextUtils.isEmpty(bookId) && bookId.equals(siteEntry.bookId)) {
					equal = true;
				}
			}
		}
		return equal || super.equals(o);
	}
}
