/*
 * Base of the three layer kinds. Subclasses only set imagePath and text, and all loading lives
 * here. PageData sets the base path after parsing; loadResources then decodes the picture once and
 * keeps it until release recycles it.
 */
package com.nd.android.pandareaderlib.parser.ndb.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/**
 * A layer that a tap on a magazine page opens over the page: a picture ({@link ImageLayerData}),
 * a text ({@link TextLayerData}) or both ({@link ComposeLayerData}). Paths are relative to the
 * page's base directory until {@link #loadResources(String)} resolves them.
 */
public abstract class PageLayerData {

	protected String imagePath;
	protected String text;
	private Bitmap bitmap;
	private String basePath;

	/** What the layer shows: the text, else the picture path; null means an empty layer. */
	public Object getContent() {
		// A compose layer with text returns the text, not its picture path; empty text falls back
		// to the path.
		if (text != null && text.length() > 0) {
			return text;
		}
		return imagePath;
	}

	public String getText() {
		return text;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getBasePath() {
		return basePath;
	}

	/** The absolute file of the layer picture, or null when the layer has none. */
	public File getImageFile() {
		if (imagePath == null) {
			return null;
		}
		// An absolute path is kept; a relative one is resolved against the base path when that is
		// known, else left relative.
		File f = new File(imagePath);
		if (!f.isAbsolute() && basePath != null) {
			f = new File(basePath, imagePath);
		}
		return f;
	}

	void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	/** Decodes the layer picture (if any) from the page's base directory (null: the known one). */
	public void loadResources(String basePath) throws IOException {
		if (basePath != null) {
			this.basePath = basePath;
		}
		// Text layers have no picture, and a bitmap already decoded is kept, so repeated calls
		// decode only once.
		if (imagePath == null || bitmap != null) {
			return;
		}
		File f = getImageFile();
		if (!f.exists()) {
			throw new IOException("missing layer image " + f);
		}
		bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		if (bitmap == null) {
			throw new IOException("bad layer image " + f);
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * After release, the next loadResources decodes the picture again.
	 */
	public void release() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
