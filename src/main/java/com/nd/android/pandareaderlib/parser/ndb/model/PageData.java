/*
 * Loads one magazine page from a directory or a zip archive and holds what its page.txt lines
 * describe. load picks or unpacks the directory, clears the previous content and feeds each
 * trimmed line to parseLine, which fills the picture path, the events and the layers. It then
 * gives every layer the directory as its base path. Events refer to layers by their position in
 * the layer list, which follows the order of the layer lines. Picture paths stay relative until
 * getImagePath or a layer resolves them, and before any load decodeImage returns null.
 */
package com.nd.android.pandareaderlib.parser.ndb.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One magazine page: its picture, its hot areas ({@link PageEvent}) and the layers they open.
 * <p>
 * No description of the original page format is at hand; this is a plain layout of our own. A
 * page is a directory (or a zip file, unpacked next to it into "&lt;file&gt;.d/") holding the
 * pictures and a UTF-8 text file {@value #PAGE_FILE}, one instruction per line:
 *
 * <pre>
 *   image &lt;picture path&gt;
 *   event 1 &lt;layer index&gt; &lt;left&gt; &lt;top&gt; &lt;right&gt; &lt;bottom&gt;    (open a layer)
 *   event 2 &lt;page index&gt; &lt;left&gt; &lt;top&gt; &lt;right&gt; &lt;bottom&gt;     (go to a page)
 *   layer image &lt;picture path&gt;
 *   layer text &lt;text, "\n" for a line break&gt;
 *   layer compose &lt;picture path&gt; &lt;text&gt;
 * </pre>
 *
 * Picture paths are relative to the page directory. Areas are in picture pixels. Lines starting
 * with '#' are comments.
 */
public class PageData {

	public static final String PAGE_FILE = "page.txt";

	/**
	 * Given by the caller and only returned; load neither reads nor changes it.
	 */
	private final int type;
	/**
	 * Absolute path of the page directory; null until the first load that finds a page file.
	 */
	private String basePath;
	private String imagePath;
	private final List<PageEvent> events = new ArrayList<PageEvent>();
	private final List<PageLayerData> layers = new ArrayList<PageLayerData>();

	public PageData(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void load(String path) throws IOException {
		if (path == null) {
			throw new IOException("no page file");
		}
		File file = new File(path);
		File dir;
		if (file.isDirectory()) {
			dir = file;
		} else if (file.isFile()) {
			dir = new File(path + ".d");
			if (!new File(dir, PAGE_FILE).exists()) {
				unzip(file, dir);
			}
		} else {
			throw new IOException("page not found: " + path);
		}
		File pageFile = new File(dir, PAGE_FILE);
		if (!pageFile.exists()) {
			throw new IOException("no " + PAGE_FILE + " in " + path);
		}
		// Earlier content is dropped only here, after the page file is known to exist, so a page
		// that cannot be found leaves the previous page in place.
		basePath = dir.getAbsolutePath();
		events.clear();
		layers.clear();
		imagePath = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(pageFile), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Trimming lets indented lines and trailing spaces still match the keywords.
				parseLine(line.trim());
			}
		} finally {
			reader.close();
		}
		// Layers get the directory only after every line is read, and resolve their picture paths
		// against it.
		for (PageLayerData layer : layers) {
			layer.setBasePath(basePath);
		}
	}

	/**
	 * Unknown keywords, layer lines without a third word and unknown layer kinds are skipped
	 * silently; only short event lines and non-numeric numbers raise an IOException.
	 */
	private void parseLine(String line) throws IOException {
		if (line.length() == 0 || line.startsWith("#")) {
			return;
		}
		// At most three pieces: the keyword, the second word and the rest with its spaces kept,
		// which text layers need.
		String[] parts = line.split(" ", 3);
		try {
			if ("image".equals(parts[0]) && parts.length >= 2) {
				// Index 6 skips "image " and trim removes any further spaces, so "image  a.png"
				// gives "a.png".
				imagePath = line.substring(6).trim();
			} else if ("event".equals(parts[0])) {
				// Event lines split on runs of spaces and fields past the seventh are ignored.
				// Example: "event 1 0 10 20 110 80" opens layer 0 for Rect(10, 20, 110, 80).
				String[] v = line.split(" +");
				if (v.length < 7) {
					throw new IOException("bad event line: " + line);
				}
				android.graphics.Rect r = new android.graphics.Rect(Integer.parseInt(v[3]),
						Integer.parseInt(v[4]), Integer.parseInt(v[5]), Integer.parseInt(v[6]));
				events.add(new PageEvent(Integer.parseInt(v[1]), Integer.parseInt(v[2]), r));
			} else if ("layer".equals(parts[0]) && parts.length == 3) {
				String rest = parts[2];
				if ("image".equals(parts[1])) {
					layers.add(new ImageLayerData(rest.trim()));
				} else if ("text".equals(parts[1])) {
					layers.add(new TextLayerData(unescape(rest)));
				} else if ("compose".equals(parts[1])) {
					// The picture path ends at the first space; with no space the whole rest is
					// the picture and the text is empty.
					int sp = rest.indexOf(' ');
					String img = sp < 0 ? rest : rest.substring(0, sp);
					String text = sp < 0 ? "" : unescape(rest.substring(sp + 1));
					layers.add(new ComposeLayerData(img, text));
				}
			}
		} catch (NumberFormatException e) {
			throw new IOException("bad page line: " + line);
		}
	}

	/**
	 * Only the two-character sequence backslash n becomes a line break; no other escape is
	 * handled.
	 */
	private static String unescape(String s) {
		return s.replace("\\n", "\n");
	}

	/**
	 * Writes every file entry under dir, creating parent directories as needed, and skips any
	 * entry whose canonical path lies outside dir.
	 */
	private static void unzip(File zip, File dir) throws IOException {
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// The separator is appended so that a sibling such as "p1.zip.d2" is not taken as lying
		// inside "p1.zip.d".
		String root = dir.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			byte[] buf = new byte[8192];
			while ((entry = in.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				// Entries may not leave the page directory.
				if (!out.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					// read returns -1 at the end of the current entry, which ends this copy;
					// getNextEntry then moves on to the next entry.
					while ((n = in.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			in.close();
		}
	}

	public String getBasePath() {
		return basePath;
	}

	public String getImagePath() {
		// Before a load the path is returned as written; after one it is resolved under the page
		// directory.
		if (imagePath == null || basePath == null) {
			return imagePath;
		}
		return new File(basePath, imagePath).getAbsolutePath();
	}

	/** Decodes the page picture, scaled down by sampleSize (1 = full size); null when missing. */
	public Bitmap decodeImage(int sampleSize) {
		String path = getImagePath();
		if (path == null) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Values below 1 mean full size; 2 halves both width and height.
		o.inSampleSize = Math.max(1, sampleSize);
		return BitmapFactory.decodeFile(path, o);
	}

	public List<PageEvent> getEvents() {
		// The list itself, not a copy, so changes made by a caller change the page.
		return events;
	}

	public int getEventCount() {
		return events.size();
	}

	/**
	 * An index out of range gives null instead of throwing.
	 */
	public PageEvent getEvent(int index) {
		return index >= 0 && index < events.size() ? events.get(index) : null;
	}

	public List<PageLayerData> getLayers() {
		return layers;
	}

	/**
	 * An event whose layer index has no matching layer line gets null here.
	 */
	public PageLayerData getLayer(int index) {
		return index >= 0 && index < layers.size() ? layers.get(index) : null;
	}

}
