/*
 * Parses an address string once, in the constructor, into fields that the getters only read back.
 * The static build methods write the same layout that parse() reads, so a built address parses
 * back to the values that went in. Many methods are aliases: getId and getBookId return the
 * magazine id, isNdbPath returns isValid, and the three-argument buildPath and format both call
 * build.
 */
package com.nd.android.pandareaderlib.parser.ndb;

/**
 * A string address of an NDB book or of a place inside one. No description of the original form is
 * at hand, so this class uses a plain layout of its own:
 *
 * <pre>
 *   ndb://&lt;type&gt;/&lt;magazineId&gt;/&lt;chapterIndex&gt;/&lt;location&gt;/&lt;sectOffset&gt;/&lt;name&gt;   online book (type 201, 202, 203)
 *   ndb://0/&lt;innerPath&gt;!&lt;absolute path of the .ndb file&gt;                        entry in a local file
 * </pre>
 *
 * Anything that does not start with {@code ndb://} is a plain file path: {@link #hasHeader()} and
 * {@link #isValid()} are false for it and every getter gives its default.
 */
public class NdbAddress {

	public static final String HEADER = "ndb://";

	public static final int TYPE_LOCAL = 0;
	/** An online book read chapter by chapter (text NDB). */
	public static final int TYPE_ONLINE = 201;
	public static final int TYPE_COMIC = 202;
	public static final int TYPE_MAGAZINE = 203;

	private final String address;
	private boolean header;
	private boolean valid;
	/**
	 * type stays -1 and sectOffset stays -1 until parsing reaches them. build also writes -1 as
	 * the section offset when no position is given.
	 */
	private int type = -1;
	private long magazineId;
	private int chapterIndex;
	private long location;
	private int sectOffset = -1;
	private String name;
	private String filePath;
	private String innerPath;

	public NdbAddress(String address) {
		this.address = address;
		parse();
	}

	private void parse() {
		// A plain file path leaves header and valid both false.
		if (address == null || !address.startsWith(HEADER)) {
			return;
		}
		header = true;
		String body = address.substring(HEADER.length());
		try {
			int slash = body.indexOf('/');
			if (slash < 0) {
				return;
			}
			// A type that is not a number throws into the catch, leaving valid false while header
			// stays true.
			type = Integer.parseInt(body.substring(0, slash));
			String rest = body.substring(slash + 1);
			if (type == TYPE_LOCAL) {
				int bang = rest.indexOf('!');
				if (bang < 0) {
					filePath = rest;
				} else {
					innerPath = rest.substring(0, bang);
					filePath = rest.substring(bang + 1);
					// An empty inner path becomes null, which isBookRoot reads as the whole book.
					// buildLocal writes a null inner path as empty, so the two round-trip.
					if (innerPath.length() == 0) {
						innerPath = null;
					}
				}
				valid = filePath.length() > 0;
				return;
			}
			String[] parts = rest.split("/", 5);
			if (parts.length < 5) {
				return;
			}
			magazineId = Long.parseLong(parts[0]);
			chapterIndex = Integer.parseInt(parts[1]);
			location = Long.parseLong(parts[2]);
			sectOffset = Integer.parseInt(parts[3]);
			// An empty name becomes null, the reverse of build writing null as empty.
			name = parts[4].length() == 0 ? null : parts[4];
			valid = true;
		} catch (NumberFormatException e) {
			valid = false;
		}
	}

	/** Builds an online book address with no position. */
	public static String build(int type, long magazineId, String name) {
		return build(type, magazineId, 0, 0L, -1, name);
	}

	public static String build(int type, long magazineId, int chapterIndex, long location,
			int sectOffset, String name) {
		return HEADER + type + "/" + magazineId + "/" + chapterIndex + "/" + location + "/"
				+ sectOffset + "/" + (name == null ? "" : name);
	}

	public static String buildPath(int type, long magazineId, String name) {
		return build(type, magazineId, name);
	}

	public static String format(int type, long magazineId, String name) {
		return build(type, magazineId, name);
	}

	/** Address of a reading position in an online text book (bookmarks, history). */
	public static String buildPath(long magazineId, int chapterIndex, int location, int sectOffset,
			String name) {
		// The int location is widened to long, matching the field that parse fills.
		return build(TYPE_ONLINE, magazineId, chapterIndex, location, sectOffset, name);
	}

	public static String buildMarkAddress(long magazineId, int chapterIndex, int location,
			int sectOffset, String name) {
		return buildPath(magazineId, chapterIndex, location, sectOffset, name);
	}

	/** Address of an entry inside a local .ndb file. */
	public static String buildLocal(String filePath, String innerPath) {
		return HEADER + TYPE_LOCAL + "/" + (innerPath == null ? "" : innerPath) + "!" + filePath;
	}

	public boolean hasHeader() {
		return header;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isNdbPath() {
		return valid;
	}

	/** An online address whose book is known. */
	public boolean isAvailable() {
		// A book id of 0 or less counts as unknown.
		return valid && type != TYPE_LOCAL && magazineId > 0;
	}

	public boolean isLocal() {
		return valid && type == TYPE_LOCAL;
	}

	public boolean isBookRoot() {
		return isLocal() && innerPath == null;
	}

	public String getInnerPath() {
		if (!valid) {
			return null;
		}
		if (type == TYPE_LOCAL) {
			return innerPath;
		}
		// For an online address the inner path is "magazineId/chapterIndex", for example "42/0".
		return magazineId + "/" + chapterIndex;
	}

	/** The entry the address names: the inner path of a local file, the book name online. */
	public String getEntryName() {
		if (!valid) {
			return null;
		}
		return type == TYPE_LOCAL ? innerPath : name;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getType() {
		return type;
	}

	public long getMagazineId() {
		return magazineId;
	}

	public long getId() {
		return magazineId;
	}

	public long getBookId() {
		return magazineId;
	}

	public String getMagazineName() {
		return name;
	}

	public String getName() {
		// For a local file the name is the last path segment: "/sdcard/a.ndb" gives "a.ndb". With
		// no '/', lastIndexOf gives -1 and the whole path is returned.
		if (type == TYPE_LOCAL && filePath != null) {
			int slash = filePath.lastIndexOf('/');
			return filePath.substring(slash + 1);
		}
		return name;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public int getIndex() {
		return chapterIndex;
	}

	public long getLocation() {
		return location;
	}

	public int getSectOffset() {
		return sectOffset;
	}

	public int getSectionOffset() {
		return sectOffset;
	}

	@Override
	public String toString() {
		return address;
	}
}
