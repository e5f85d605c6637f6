/*
 * Finds where the ink is in a picture of text and cuts it into rectangles that can be laid out
 * again at another width. split() marks every row that holds a non-background pixel and groups
 * those rows into bands no taller than screenHeight. splitLine() then marks the inked columns
 * inside each band, cuts the band into pieces at blank runs, and packs the pieces into rows of at
 * most perLine pixels. Both passes share the bitmap and the background colour taken from the
 * top-left pixel; every rectangle is in source pixels.
 */
package com.nd.android.pandareaderlib.parser.layout;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Cuts a picture of text (a VIP chapter delivered as one tall image) into pieces that can be laid
 * out again at another size: the text lines are found as bands of rows that differ from the
 * background, each line is cut at its blank columns into pieces (words or characters), and the
 * pieces are put into output rows no wider than perLine source pixels. A line that fits stays one
 * row; a wider one wraps. Bands taller than the screen (pictures) are cut into screen-high parts.
 */
public class PageSplitter {

	/** How far (per colour channel) a pixel may differ from the background and still count as it. */
	private static final int TOLERANCE = 40;
	/** Blank columns needed between two pieces of a line. */
	private static final int MIN_GAP = 3;

	private final Bitmap bitmap;
	private final int perLine;
	private final int screenHeight;

	public PageSplitter(Bitmap bitmap, int perLine, int screenHeight) {
		this.bitmap = bitmap;
		// Both limits are kept at 1 or more. perLine is the step of the loop that cuts over-wide
		// pieces, so a 0 there would never advance.
		this.perLine = Math.max(1, perLine);
		this.screenHeight = Math.max(1, screenHeight);
	}

	/** The output rows, each a list of source rectangles; null when there is no picture. */
	public ArrayList<ArrayList<Rect>> split() {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The top-left pixel is taken as the page colour, so a picture whose corner is inked reads
		// its ink as background.
		int background = bitmap.getPixel(0, 0);
		int[] row = new int[width];
		boolean[] inked = new boolean[height];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				if (!isBackground(row[x], background)) {
					inked[y] = true;
					break;
				}
			}
		}
		ArrayList<ArrayList<Rect>> rows = new ArrayList<ArrayList<Rect>>();
		int y = 0;
		while (y < height) {
			if (!inked[y]) {
				y++;
				continue;
			}
			int top = y;
			// A band ends at the first blank row or after screenHeight rows. With screenHeight
			// 800, a 2000-row picture becomes bands of 800, 800 and 400 rows, each starting where
			// the last one stopped.
			while (y < height && inked[y] && y - top < screenHeight) {
				y++;
			}
			// Each band packs its own output rows, so a row never holds pieces from two bands.
			splitLine(top, y, background, rows);
		}
		return rows;
	}

	private void splitLine(int top, int bottom, int background, ArrayList<ArrayList<Rect>> rows) {
		int width = bitmap.getWidth();
		int h = bottom - top;
		int[] column = new int[h];
		boolean[] inked = new boolean[width];
		for (int x = 0; x < width; x++) {
			// A stride of 1 with a width of 1 reads one column of the band into column.
			bitmap.getPixels(column, 0, 1, x, top, 1, h);
			for (int i = 0; i < h; i++) {
				if (!isBackground(column[i], background)) {
					inked[x] = true;
					break;
				}
			}
		}
		ArrayList<Rect> pieces = new ArrayList<Rect>();
		int x = 0;
		while (x < width) {
			if (!inked[x]) {
				x++;
				continue;
			}
			int left = x;
			int gap = 0;
			int right = x;
			// A piece ends only after MIN_GAP blank columns in a row, so gaps of one or two
			// columns stay inside it. Example: ink in 10..14 and blanks in 15..17 stop the scan at
			// 18 with right = 15, giving the rectangle 10..16.
			while (x < width && gap < MIN_GAP) {
				if (inked[x]) {
					gap = 0;
					right = x + 1;
				} else {
					gap++;
				}
				x++;
			}
			// A piece keeps one column of its gap as spacing.
			pieces.add(new Rect(left, top, Math.min(width, right + 1), bottom));
		}
		ArrayList<Rect> current = new ArrayList<Rect>();
		int used = 0;
		for (Rect piece : pieces) {
			// Example with perLine 100: a piece 250 wide becomes parts of 100, 100 and 50, each on
			// its own row. used is left at 50, so a following piece up to 50 wide joins the last
			// part.
			if (piece.width() > perLine) {
				// Too wide for any row: cut it into row-wide parts.
				for (int l = piece.left; l < piece.right; l += perLine) {
					if (!current.isEmpty()) {
						rows.add(current);
						current = new ArrayList<Rect>();
						used = 0;
					}
					current.add(new Rect(l, piece.top, Math.min(piece.right, l + perLine), piece.bottom));
					used = current.get(0).width();
				}
				continue;
			}
			// The check needs a non-empty row, so the first piece of a row is always placed.
			if (used + piece.width() > perLine && !current.isEmpty()) {
				rows.add(current);
				current = new ArrayList<Rect>();
				used = 0;
			}
			current.add(piece);
			used += piece.width();
		}
		if (!current.isEmpty()) {
			rows.add(current);
		}
	}

	/**
	 * Nearly transparent pixels, alpha below 32, count as background whatever their colour.
	 */
	private static boolean isBackground(int pixel, int background) {
		if (Color.alpha(pixel) < 32) {
			return true;
		}
		// Every channel must lie within TOLERANCE of the background. On white, (220,220,220) is
		// background, while (200,200,200) is ink because 255 - 200 = 55.
		return Math.abs(Color.red(pixel) - Color.red(background)) <= TOLERANCE
				&& Math.abs(Color.green(pixel) - Color.green(background)) <= TOLERANCE
				&& Math.abs(Color.blue(pixel) - Color.blue(background)) <= TOLERANCE;
	}
}
