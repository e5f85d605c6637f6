/*
 * Wraps the key/value pairs of an NDB header in a Properties object. They are read either from an
 * already open entry stream, as NdbFile.open does, or by scanning a file's zip stream for the info
 * entry; the getters then read single keys.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The header of an NDB file (entry {@value NdbFile#INFO_ENTRY}, UTF-8 "key=value" lines):
 * <pre>
 *   format=NDB1
 *   type=1|2|3          1 text book, 2 comic, 3 magazine
 *   title=...  author=...  id=...
 * </pre>
 */
public class NdbInfo {

	public static final String FORMAT = "NDB1";

	private final Properties props;

	private NdbInfo(Properties props) {
		this.props = props;
	}

	static NdbInfo read(InputStream in) throws IOException {
		Properties p = new Properties();
		// Reading through a UTF-8 reader lets titles and authors hold non-ASCII text.
		p.load(new InputStreamReader(in, "UTF-8"));
		return new NdbInfo(p);
	}

	/** Reads the header of an NDB file; null when the file has none or cannot be read. */
	public static NdbInfo parse(String path) {
		if (path == null) {
			return null;
		}
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(path));
			ZipEntry e;
			// Entries are visited in stream order. Once the info entry is found, reading zin
			// yields only that entry's bytes. A file with no such entry, or one that fails to
			// read, gives null.
			while ((e = zin.getNextEntry()) != null) {
				if (NdbFile.INFO_ENTRY.equals(e.getName())) {
					return read(zin);
				}
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
					// closing only
				}
			}
		}
		return null;
	}

	public boolean isValid() {
		int type = getBookType();
		// Both conditions are required: the format key must equal FORMAT exactly, and the type
		// must be 1, 2 or 3.
		return FORMAT.equals(props.getProperty("format")) && type >= 1 && type <= 3;
	}

	public int getBookType() {
		try {
			// A missing type reads as "0", and a non-numeric one gives 0, so either makes isValid
			// false. The trim drops any trailing spaces.
			return Integer.parseInt(props.getProperty("type", "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getTitle() {
		return props.getProperty("title");
	}

	public String getAuthor() {
		return props.getProperty("author");
	}

	public String getId() {
		return props.getProperty("id");
	}
}
