/*
 * Holds one paragraph of book text together with its line layout, and places it onto screen pages.
 * The factories take the text either from a BookReader or from a given title, and then a
 * TextTypesetter fills lineStarts with the character index where each line begins and charX with
 * the x position of each character. layoutText walks the lines from currentLine onward and appends
 * characters and their x,y pairs to the page renderer until the height limit is reached. It
 * records in lineCursor the line where the page cut the paragraph; the position getters then map
 * currentLine and lineCursor back to book offsets through data. The note bitmaps are static and
 * shared by every instance, and they stay null until loadNoteBitmaps has run.
 */
package com.baidu.shucheng91.bookread.text.readfile;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.text.textpanel.ReadInfoPainter;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextTypesetter;
import com.baidu.shucheng91.bookread.text.textpanel.page.PageProgressPainter;
import com.baidu.shucheng91.common.BitmapUtils;
import com.baidu.shucheng91.common.ContentInsets;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.book.BookReader;
import com.nd.android.pandareaderlib.book.TextBookReader;
import com.nd.android.pandareaderlib.book.TextData;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.io.IOException;

public final class TextPage {
	private StringBuffer content = null;
	/**
	 * currentLine is the first line shown on the page. lineCursor is where the last layoutText
	 * stopped, or -1 when the paragraph ran to its end; it starts at -1 before any layout.
	 */
	private int currentLine = 0, lineCursor = -1;
	private AppSettings settings;
	private String bookName;
	private String chapterTitle;
	private boolean measured;
	/**
	 * One slot per possible line holding the character index where that line starts; unused slots
	 * hold -1, and filled slots come before the empty ones.
	 */
	private int[] lineStarts;
	/**
	 * Parallel to content, one x per character; the typesetter also writes sentinel values
	 * (newlineOffset, tagStartOffset, tagBodyOffset) that mark line breaks and embedded segments.
	 */
	private float[] charX;
	private long startOffset = 0, endOffset = 0;
	private int lineCount = 0;
	private float usedHeight = 0;
	/**
	 * Stays -1 until computed; once measured is set, it stands in for the line count.
	 */
	private int pageCount = -1;
	private TextData data = null;
	private boolean overflow = false;
	private static Bitmap startCircle = null;
	private static Bitmap startLine = null;

	private static Bitmap endCircle = null;
	private static Bitmap endLine = null;

	private int leadingSpace = 0;

	private boolean isTitle = false;

	public final boolean isTitle() {
		return isTitle;
	}

	/**
	 * Sizes the slot array from the text length, or doubles the current array when extend is set.
	 * Example: 100 chars, text size 20, paddings 10 and 10 gives 100/5 = 20, then 80-10-10 = 60 >
	 * 30 adds 25, plus 2 gives 47 slots. The size is capped at one slot per character, so empty
	 * content gets zero slots.
	 */
	private int[] allocLines(boolean extend) {
		int size;

		if (lineStarts != null && extend) {
			size = lineStarts.length * 2;
		} else {
			if (AppSettings.getInstance().getTextSize() > 30) {
				size = (content.length() / 3) + 5;
			} else {
				size = content.length() / 5;
			}
			if (80 - AppSettings.getInstance().getPaddingLeft()
					- AppSettings.getInstance().getPaddingRight() > 30) {
				size += content.length() / 4;
			}

			size += 2;
			if (size > content.length()) {
				size = content.length();
			}

		}

		lineStarts = new int[size];

		// Every slot starts empty, so the typesetter only needs to fill the lines it produces.
		for (int j = 0; j < size; j++) {
			lineStarts[j] = -1;
		}
		return lineStarts;
	}

	public static TextPage create(BookReader readerBook,
			TextTypesetter typesetter, AppSettings settings, String bookName,
			String chapterTitle, int alignment) throws IOException {
		if (readerBook == null) {
			return null;
		}
		StringBuffer content = null;
		// The position read before getTextData and the one read after it bound the byte range this
		// paragraph came from. The cast requires the reader to be a TextBookReader.
		long pos = readerBook.getPosition();
		TextData bookData = ((TextBookReader) readerBook).getTextData();
		if (bookData != null && bookData.getText() != null) {
			content = new StringBuffer(bookData.getText());
		}
		if (content == null) {
			return null;
		}

		TextPage page = new TextPage(content, typesetter, settings, bookName,
				chapterTitle, alignment, false);
		page.startOffset = pos;
		page.endOffset = readerBook.getPosition();
		page.data = bookData;
		return page;
	}

	public static TextPage createTitle(StringBuffer content,
			TextTypesetter typesetter, AppSettings settings, String bookName,
			String chapterTitle) {

		// A title is not backed by the file, so its data has type 1 and both of its offsets are
		// zero.
		TextData data = new TextData();
		data.setType(1);
		data.setStartOffset(0L);
		data.setText(content.toString());
		TextPage page = new TextPage(content, typesetter, settings, bookName,
				chapterTitle, 0, true);
		page.startOffset = 0;
		page.endOffset = 0;
		page.data = data;

		return page;
	}

	private TextPage(StringBuffer content, TextTypesetter typesetter,
			AppSettings settings, String bookName, String chapterTitle,
			int alignment, boolean isTitle) {

		this.isTitle = isTitle;

		// content must be set first because allocLines sizes the array from its length.
		this.content = content;
		/*
		 * 先排版
		 */
		lineStarts = allocLines(false);

		if (isTitle) {
			charX = typesetter.layoutText(content, lineStarts);
			this.content = content;
		} else {
			charX = typesetter.layoutTextWithAlign(this.content, lineStarts,
					alignment);
		}

		// A null charX means the lines did not fit in the slots, so layout is retried once with
		// twice as many slots.
		if (charX == null) {
			// retry with twice as many line slots
			lineStarts = allocLines(true);
			if (isTitle) {
				charX = typesetter.layoutText(content, lineStarts);
				this.content = content;
			} else {
				charX = typesetter.layoutTextWithAlign(this.content, lineStarts,
						alignment);
			}
		}

		// Starts the page at the first filled slot; if no slot is filled, it falls back to 0.
		for (currentLine = 0; currentLine < lineStarts.length; currentLine++) {
			if (lineStarts[currentLine] != -1) {
				break;
			}
		}

		if (currentLine == lineStarts.length) {
			currentLine = 0;
		}

		// settings must be assigned before loadSpacing, which reads the line spacing from it.
		this.settings = settings;
		this.bookName = bookName;
		this.chapterTitle = chapterTitle;
		this.overflow = false;
		loadSpacing();
	}

	/**
	 * Copies lineStarts and charX element by element, so the copy can move its cursors on its own.
	 * content, data and settings are shared references, and overflow starts out false again.
	 */
	public TextPage(TextPage page) {
		this.overflow = false;
		this.isTitle = page.isTitle;
		this.content = page.content;

		lineStarts = new int[page.lineStarts.length];
		for (int j = 0; j < page.lineStarts.length; j++) {
			lineStarts[j] = page.lineStarts[j];
		}

		charX = new float[page.charX.length];
		for (int j = 0; j < charX.length; j++) {
			charX[j] = page.charX[j];
		}

		this.currentLine = page.currentLine;
		this.lineCursor = page.lineCursor;
		this.startOffset = page.startOffset;
		this.endOffset = page.endOffset;

		this.data = page.data;

		this.settings = page.settings;

		this.bookName = page.bookName;
		this.chapterTitle = page.chapterTitle;
		this.measured = page.measured;
		this.lineCount = page.lineCount;
		this.usedHeight = page.usedHeight;
		this.pageCount = page.pageCount;
		this.leadingSpace = page.leadingSpace;

		loadSpacing();
	}

	private int lineSpacing;

	private void loadSpacing() {
		lineSpacing = settings.getLineSpacing();
	}

	public final int getCurrentLineStart() {
		return lineStarts[currentLine];
	}

	public final int lineOfOffset(int offset) {
		int result = 0;

		if (offset >= lineStarts[currentLine]) {
			for (int i = currentLine; i <= getLineCount(); i++) {
				int last = 0;
				if (lineStarts[i] != -1) {
					for (int j = lineStarts.length - 1; j >= 0; j--) {
						if (lineStarts[j] != -1) {
							last = j;
							break;
						}
					}
					if (i == last) {
						result = i;
						break;
					} else if (offset >= lineStarts[i]
							&& (i + 1) < lineStarts.length
							&& offset < lineStarts[i + 1]) {
						result = i;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Clamps the line into the array and accepts it only when that slot is filled; otherwise
	 * currentLine is left unchanged and the method returns false.
	 */
	public final boolean setCurrentLine(int line) {
		boolean result = false;

		if (line < 0) {
			line = 0;
		}

		if (line >= lineStarts.length) {
			line = lineStarts.length - 1;
		}

		if (lineStarts[line] != -1) {
			currentLine = line;
			result = true;
		}
		return result;
	}

	public final float getUsedHeight() {
		return usedHeight;
	}

	/**
	 * For a measured segment this returns the row count from pageCount. Otherwise it counts the
	 * filled slots once and caches the result; a zero count is taken as not yet counted and is
	 * recounted on every call.
	 */
	public final int getLineCount() {
		if (measured) {
			return pageCount;
		}

		if (lineCount == 0) {
			for (int i = 0; i < lineStarts.length; i++) {
				if (lineStarts[i] == -1) {
					continue;
				}
				lineCount++;
			}
		}

		return lineCount;

	}

	/**
	 * Finds a run of tagBodyOffset characters closed by tagStartOffset on both sides, measures
	 * that text, and turns its width into rows. Example: teSum 100, space 10, lineSpacing 20 gives
	 * (100+10+20-1)/30 = 4, plus 1 = 5. Without such a run the result is 0, and it is cached from
	 * the first call.
	 */
	public final int getPageCount(int space, String text) {
		if (pageCount == -1) {

			for (int i = 0; i < charX.length; i++) {
				if (charX[i] == TextTypesetter.tagStartOffset) {
					StringBuilder contents = new StringBuilder(content.length());
					for (i++; charX[i] == TextTypesetter.tagBodyOffset; i++) {
						contents.append(content.charAt(i));
					}
					if (charX[i] == TextTypesetter.tagStartOffset) {
						float teSum = BitmapUtils.measureTextWidth(contents.toString(),
								text, chapterTitle);
						measured = true;
						pageCount = (int) ((teSum + space + lineSpacing - 1) / (lineSpacing + space)) + 1;
					}
				}
			}
		}

		if (pageCount == -1) {
			pageCount = 0;
		}
		return pageCount;
	}

	public final void seekToOffset(int offset) {
		for (int i = 0; i < lineStarts.length; i++) {
			if (offset == lineStarts[i]) {
				currentLine = i;
				break;
			} else if (lineStarts[i] == -1 || offset < lineStarts[i]) {
				currentLine = i - 1;
				break;
			}
		}
	}

	public final int getCurrentLine() {
		return currentLine;
	}

	/**
	 * Out-of-range indexes give 0, while an empty slot inside the range gives -1.
	 */
	public final int getLineStart(int index) {
		return index >= 0 && index < lineStarts.length ? lineStarts[index] : 0;
	}

	public final int pageToLine(int offset) {
		int line;
		int count = 0;
		int countCount = getLineCount();
		if (countCount <= 0 || countCount > lineStarts.length) {
			line = 0;
		} else {
			if (offset >= countCount) {
				offset = countCount - 1;
			}
			for (line = currentLine; line < lineStarts.length && count < offset; line++) {
				if (lineStarts[line] != -1) {
					count++;
				}
			}
			if (line == lineStarts.length || lineStarts[line] == -1) {
				if (line >= countCount) {
					line = countCount - 1;
					if (lineStarts[line] != -1) {
						return line;
					}
				}
				line = currentLine;
			}

		}

		return line;
	}

	/**
	 * Reads the cached lineCount field, so every line gives 0 until getLineCount has counted. For
	 * the first filled line it skips the indent: while x keeps rising, it takes the first
	 * character whose x passes indentWidth+1, and a character sitting at the indent counts only if
	 * the next character is past it.
	 */
	public final float getLineStartX(int line) {
		int start = 0;
		if (line >= 0 && line < lineCount) {
			if (lineStarts[line] != -1) {
				int lineValid = 0;
				for (int i = 0; i < lineStarts.length; i++) {
					if (lineStarts[i] != -1) {
						lineValid = i;
						break;
					}
				}

				start = lineStarts[line];
				if (line == lineValid) {
					for (int i = start; i < content.length()
							&& i < charX.length; i++) {
						if (i+1 < charX.length && charX[i] <= charX[i + 1]) {
							if (charX[i] < TextDraw.indentWidth + 0.0001) {
								if (i + 1 < content.length()) {
									if (charX[i + 1] > TextDraw.indentWidth + 1) {
										start = i;
										break;
									}
								}
							} else {
								if (charX[i] > TextDraw.indentWidth + 1) {
									start = i;
									break;
								}
							}
						} else {
							break;
						}
					}
				}
			}
			if (start < 0 || start >= charX.length) {
				return 0;
			}
			return charX[start];
		} else {
			return 0.0f;
		}
	}

	/**
	 * Only the last counted line has an end here: it is the x of the last character that is not a
	 * newline sentinel. Every other line gives 0.
	 */
	public final float getLineEndX(int line) {
		if (line == lineCount - 1) {
			for (int i = charX.length - 1; i >= 0; i--) {
				if (charX[i] != TextTypesetter.newlineOffset) {
					return charX[i];
				}
			}
		}
		return 0.0f;
	}

	public final boolean isLastLine(int line) {
		if (line == lineCount - 1 || measured) {
			return true;
		} else {
			return false;
		}
	}

	public final int getEndPosition() {
		return getLineStart(currentLine);
	}

	/**
	 * A measured segment always maps to the first character's book offset; a line maps through
	 * data from its start index.
	 */
	public final long getBookPosition(int line) {
		if (measured && data.getLength() > 0) {
			return data.getOffsetAt(0);
		} else {
			return line >= 0 && line < lineStarts.length ? data.getOffsetAt(lineStarts[line])
					: 0;
		}
	}

	public final float layoutLine(com.baidu.shucheng91.bookread.text.textpanel.page.TextPage page,
			Paint paint, float startHeight, int textHeight) {
		// A title drops the spacing after its last line. A body adds paragraph spacing only when
		// layoutText finished the paragraph, which it signals with lineCursor -1.
		float curHeight = layoutText(page, paint, startHeight, false, textHeight);

		if (isTitle) {
			curHeight -= lineSpacing;
		} else {
			if (lineCursor == -1) {
				curHeight += AppSettings.getInstance().getParagraphSpacing();
			}
		}

		return curHeight;
	}

	public final String getProgressText() {
		String progress = "";

		if (measured) {
			String tempString = content.toString();

			int chapterStart = tempString.length();
			int chapterEnd = tempString.length();
			for (int i = 0; i < tempString.length(); i++) {
				char ch = tempString.charAt(i);
				if (ch == '\u001e') {
					chapterStart = i;
					break;
				}
			}

			for (int i = 0; i < tempString.length(); i++) {
				char ch = tempString.charAt(i);
				if (ch == '\u0017') {
					chapterEnd = i;
					break;
				}
			}

			String bookChapter = String.valueOf(BitmapUtils.formatTitle(bookName, chapterTitle));

			String chapterProgress = tempString.substring(chapterStart + 1,
					chapterEnd);

			StringBuilder buf = new StringBuilder(bookChapter);
			buf.append("/").append(chapterProgress);
			progress = buf.toString();

		}

		return progress;
	}

	public final float layoutText(
			com.baidu.shucheng91.bookread.text.textpanel.page.TextPage page,
			Paint paint, float startHeight, boolean measure, int height) {
		float curHeight = startHeight;

		// The renderer collects every paragraph of the page. px starts after the pairs already
		// stored, so this paragraph's x,y pairs follow the earlier text, one pair per appended
		// character.
		PageProgressPainter renderer = page.getRenderer();
		StringBuffer text = renderer.getText();

		float[] charPositions = renderer.getCharPositions();
		int px = text.length() * 2;

		if (charX.length > 0) {
			float lineHeight = paint.getTextSize();

			if (isTitle) {
				curHeight = ReadInfoPainter.getInstance().layoutText(
						content.toString(), charX, startHeight,
						lineHeight + lineSpacing);
			} else {
				StringBuffer buf;

				// Bold and italic are faked on the paint whenever the settings hold such a
				// typeface.
				if (settings.getBoldTypeface() != null) {
					paint.setFakeBoldText(true);
				} else {
					paint.setFakeBoldText(false);
				}

				if (settings.getItalicTypeface() != null) {
					paint.setTextSkewX(-0.3f);
				} else {
					paint.setTextSkewX(0);
				}

				// pageTop marks where this paragraph began, so usedHeight is the height used by
				// this paragraph alone.
				pageTop = startHeight;

				if (currentLine == -1) {
					currentLine = 0;
				}

				lineCursor = currentLine;

				int textStart = lineStarts[currentLine];

				// If the current slot is empty, it moves to the next filled one. If there is none,
				// nothing is laid out and the starting height comes back unchanged.
				if (textStart == -1) {
					for (int i = currentLine + 1; i < lineStarts.length && textStart == -1; i++) {
						textStart = lineStarts[i];
						lineCursor = i;
					}

					if (textStart == -1) {
						return startHeight;
					}
				}

				// A tagBodyOffset x among the first three characters marks an embedded segment.
				// Its consecutive tag characters, from index 1 on, are gathered and laid out as
				// one image item instead of as text lines.
				for (int i = 0; i < content.length() && i < 3; i++) {
					if (charX[i] > TextTypesetter.tagBodyOffset - 0.01
							&& charX[i] < TextTypesetter.tagBodyOffset + 0.01) {
						renderer = page.getRenderer();
						StringBuilder segment = new StringBuilder(content.length());
						i = 0;
						do {
							if (i + 1 >= charX.length) {
								break;
							}

							if (Math.abs(charX[++i]
									- TextTypesetter.tagBodyOffset) < 0.1) {
								segment.append(content.charAt(i));
							} else {
								break;
							}
						} while (true);

						BitmapUtils.setMaxHeight(height);
						int lineCount = BitmapUtils.layoutSegment(page, renderer.new ImageItem(
								segment.toString(), bookName, chapterTitle), paint,
								curHeight, measure);

						// layoutSegment returns a height, which is added to curHeight. If it
						// passes the limit during drawing, the page is flagged as overflowing,
						// measured is cleared and lineCursor is set to 0 before returning.
						curHeight += lineCount;
						if (curHeight > height && !measure) {
							overflow = true;
							measured = false;
							usedHeight = curHeight - pageTop;
							lineCursor = 0;
							return curHeight;
						} else {
							overflow = false;
						}
						lineCursor += i;
						measured = true;
						// Rows for a segment. If the segment fits, with a height of 100, text size
						// 30 and spacing 10, this gives (100+30+10-1)/40 = 3, plus 1 = 4. If it
						// does not fit, the rows come from the space left below pageTop.
						if (curHeight > height) {
							pageCount = (int) ((height - pageTop) / (paint
									.getTextSize() + lineSpacing)) + 1;
						} else {
							pageCount = (int) ((lineCount + paint.getTextSize()
									+ lineSpacing - 1) / (paint.getTextSize() + lineSpacing)) + 1;
						}

						curHeight += paint.getTextSize() + lineSpacing;
						return curHeight;
					}
				}

				// Each character's line ends at the next filled start or at the end of content.
				// Reaching that end moves down one line and advances lineCursor; if the page is
				// then full, it returns before storing that character. The appended text therefore
				// stops where lineCursor's line begins, and that line starts the next page.
				for (int charStart = textStart; charStart < content.length(); charStart++) {
					int textEnd = content.length();
					if (lineCursor + 1 < lineStarts.length
							&& lineStarts[lineCursor + 1] != -1) {
						textEnd = lineStarts[lineCursor + 1];
					}
					if (charStart >= textEnd) {
						curHeight += lineHeight + lineSpacing;
						lineCursor++;
						if (curHeight >= height) {
							usedHeight = curHeight - pageTop;
							buf = new StringBuffer(content.substring(
									textStart, charStart));
							text.append(buf.toString());
							buf = null;
							return curHeight;
						}
					}

					charPositions[px] = charX[charStart];
					px += 1;
					charPositions[px] = curHeight;
					px += 1;
				}

				// The whole rest fit, so lineCursor -1 marks the paragraph as complete for
				// layoutLine, getRemainingLines and getEndBookPosition.
				buf = new StringBuffer(content.substring(textStart,
						content.length()));
				text.append(buf.toString());
				buf = null;
				lineCursor = -1;
				curHeight += lineHeight + lineSpacing;
				usedHeight = curHeight - pageTop;
			}

		}

		return curHeight;
	}

	/**
	 * Loads the circle bitmaps when they are missing or recycled. It rebuilds a line bitmap when
	 * it is missing, recycled or fails the height test, recycling the old one first, and stretches
	 * it vertically to text size plus 5dp.
	 */
	public static void loadNoteBitmaps(Paint paint) {
		if (startCircle == null || startCircle.isRecycled()) {
			startCircle = ApplicationInit.loadBitmap(R.drawable.noting_start_circle);
		}

		if (endCircle == null || endCircle.isRecycled()) {
			endCircle = ApplicationInit.loadBitmap(R.drawable.noting_end_circle);
		}

		if (startLine == null
				|| startLine.isRecycled()
				|| startLine.getHeight() != (paint.getTextSize() - startCircle
						.getHeight() + 6)) {

			if (startLine != null && !startLine.isRecycled()) {
				startLine.recycle();
			}

			startLine = ApplicationInit.loadBitmap(R.drawable.noting_start_line);
			Matrix m = new Matrix();
			m.postScale(1.0f, (paint.getTextSize() + CommonUtils.dpToPixelsInt(5.0f)) / startLine.getHeight());
			
			startLine = Bitmap.createBitmap(startLine, 0, 0, startLine.getWidth(),
					startLine.getHeight(), m, true);

		}

		if (endLine == null || endLine.isRecycled()
				|| endLine.getHeight() != paint.getTextSize()) {

			if (endLine != null && !endLine.isRecycled()) {
				endLine.recycle();
			}

			endLine = ApplicationInit.loadBitmap(R.drawable.noting_end_line);
			Matrix m = new Matrix();
			m.postScale(1.0f, (paint.getTextSize() + CommonUtils.dpToPixelsInt(5.0f)) / endLine.getHeight());
			
			endLine = Bitmap.createBitmap(endLine, 0, 0, endLine.getWidth(),
					endLine.getHeight(), m, true);
		}
	}

	public final long getStartOffset() {
		return startOffset;
	}

	/**
	 * Returns a number of characters, not lines: from lineNo to the end of the drawn part.
	 * Example: lineStarts {0,10,25} with lineCursor 2 and lineNo 10 gives 15. An index before the
	 * page's first line start, when currentLine is not 0, is logged and gives 0.
	 */
	public final int getRemainingLines(int lineNo) {
		if (currentLine != 0 && lineNo < lineStarts[currentLine]) {
			ErrorLogger.logError();
			return 0;
		}
		if (lineCursor == -1) {
			return content.length() - lineNo;
		}
		return lineStarts[lineCursor] - lineNo;
	}

	/**
	 * A finished paragraph ends at its last character. A cut one ends at the first undrawn line,
	 * passing isValid so that trailing line breaks before it are stepped back over.
	 */
	public final long getEndBookPosition() {
		return lineCursor == -1 ? getPositionAt(content.length() - 1, false)
				: getPositionAt(lineStarts[lineCursor], true);
	}

	public final StringBuffer getText() {
		return content;
	}

	/**
	 * Returns everything from that line's start to the end of the paragraph, not just the one
	 * line.
	 */
	public final String getLineText(int index) {
		if (lineStarts[index] == -1) {
			return "";
		}

		return content.substring(lineStarts[index], content.length());
	}

	public final long getEndOffset() {
		return endOffset;
	}

	public final int getLineCursor() {
		return lineCursor;
	}

	/**
	 * Returns -1 when there is no data; -1 is read as the start, and indexes past the end are
	 * clamped to the last character. On a \n, \r or NUL with isValid set, it walks back to the
	 * last other character and returns the offset just after it. Example: "ab\n\n" at 3 gives the
	 * offset of index 2.
	 */
	public final long getPositionAt(int lineStart, boolean isValid) {
		if (data == null || data.getLength() == 0) {
			return -1;
		}

		if (lineStart == -1) {
			lineStart = 0;
		}

		int charIndex = lineStart;
		if (lineStart >= data.getLength()) {
			charIndex = data.getLength() - 1;
		}

		if (data.getText().charAt(charIndex) == '\n'
				|| data.getText().charAt(charIndex) == '\r'
				|| data.getText().charAt(charIndex) == 0) {
			if (isValid) {
				for (int index = charIndex - 1; index >= 0; index--) {
					if (index < 0) {
						index = 0;
					}

					if (data.getText().charAt(index) != '\n'
							&& data.getText().charAt(index) != '\r'
							&& data.getText().charAt(index) != 0) {
						return data.getOffsetAt(index + 1);
					}
				}
			}

			return data.getOffsetAt(charIndex);
		}

		// a position exactly at the end is returned negated
		if (lineStart == data.getLength()) {
			return data.getOffsetAt(charIndex) * -1;
		} else {
			return data.getOffsetAt(charIndex);
		}

	}

	/**
	 * Finds the character at or after beginIndex, clamped, whose x span holds lineEnd; the last
	 * index is returned on reaching the end. Example: charX {20,40,60}, begin 0, lineEnd 50: index
	 * 0 matches no case, and index 1 matches because 40 <= 50 < 60. A character at the indent or a
	 * drop in x at a line wrap also stops the search.
	 */
	public final int findCharIndex(int beginIndex, float lineEnd) {
		if (charX == null || charX.length == 0) {
			return 0;
		}

		int charStart = 0;
		if (beginIndex >= charX.length) {
			charStart = charX.length - 1;
		} else {
			charStart = beginIndex;
			if (charStart < 0) {
				charStart = 0;
			}
		}
		for (int i = charStart; i < charX.length; i++) {

			if ((i + 1) > (charX.length - 1)) {
				return i;
			} else if (i == 0	&& charX[i] > TextDraw.indentWidth && lineEnd <= charX[i]) {
				return i;
			} else if (charX[i] < TextDraw.indentWidth + 0.01	&& lineEnd <= charX[i]) {
				return i;
			} else if (charX[i] <= lineEnd	&& charX[i + 1] > lineEnd) {
				return i;
			} else if (charX[i] > TextDraw.indentWidth && charX[i] <= lineEnd
						&& charX[i + 1] <= lineEnd
						&& charX[i] >= charX[i + 1]) {
				return i;
			}
		}

		return beginIndex;
	}

	public final float getCharXAt(int position, float usedHeight) {
		return charX[findCharIndex(position, usedHeight)];
	}

	/**
	 * The right edge of the found character. Before a newline sentinel, or at the last character,
	 * it is x plus the widest glyph. Before a wrap, where the next x is smaller, it is the clipped
	 * page width less the end margin, with the insets also removed in layout mode 1. Otherwise it
	 * is the next character's x.
	 */
	public final float computeLineEnd(int width, int position,
			float lastLineEnd, int maxChinaeseWidth) {
		int index = findCharIndex(position, lastLineEnd);
		float lineEnd;

		int lastIndex = index + 1;
		if (lastIndex < charX.length) {
			if (charX[lastIndex] == TextTypesetter.newlineOffset) {
				lineEnd = charX[index] + maxChinaeseWidth;
			} else if (charX[index] > charX[lastIndex]) {
				int clipRight = width
						- com.baidu.shucheng91.bookread.text.textpanel.page.TextPage
								.getBaseOffset();
				if (settings.getLayoutMode() == 1) {
					Rect insets = ContentInsets.getInsets();
					clipRight -= insets.left;
					clipRight -= insets.right;
				}
				lineEnd = clipRight - TextDraw.endMargin;
			} else {
				lineEnd = charX[lastIndex];
			}
		} else {
			lineEnd = charX[index] + maxChinaeseWidth;
		}

		return lineEnd;
	}

	public final boolean isMeasured() {
		return measured;
	}

	public final boolean isOverflow() {
		return overflow;
	}

	public final void markMeasured() {
		measured = true;
	}

	/**
	 * Returns the first x at or after the index that is not a newline sentinel; a negative index
	 * or no such character gives -1.
	 */
	public final float getNextValidX(int line) {
		for (int i = line; i >= 0 && i < charX.length; i++) {
			if (charX[i] != TextTypesetter.newlineOffset) {
				return charX[i];
			}
		}

		return -1.0f;
	}

	private float pageTop;

	/**
	 * Skips leading zero-width no-break spaces, ASCII spaces and ideographic spaces. Texts of 14
	 * characters or fewer are taken whole.
	 */
	public final int[] getSentenceBounds(int position) {
		StringBuffer text = content;
		int[] result = new int[2];

		int p = 0;
		while (p < text.length()) {
			if (text.charAt(p) == 65279) {
				p++;
			} else if (text.charAt(p) == ' ') {
				p++;
			} else if (text.charAt(p) == 12288) {
				p++;
			} else {
				break;
			}
		}

		if (text.length() <= 14) {
			result[0] = p;
			result[1] = text.length() - 1;
			if (result[0] == -1) {
				result[0] = 0;
			}
		} else {
			result[0] = p;

			String[] strs = { ". ", "。", "。\"", "。”", "!", "!\"", "!”", "！", "！\"",
					"！”", "?", "?\"", "?”", "？", "？”", "？\"", ";", "；", "..." };

			int index = 0;
			// The start becomes the latest separator end before position. Example: in "Hi there.
			// How are you? Fine." with position 12, the ". " at 8 gives a start of 10, and the
			// forward pass finds "?" at 21, so the result is 10..21. No backward search happens
			// when position is 1 or less.
			while (position > 1 && index < strs.length) {
				int sep = text.lastIndexOf(strs[index], position - 1);
				if (sep != -1) {
					if (sep + strs[index].length() >= result[0]) {
						result[0] = sep + strs[index].length();
					}
				}
				index++;
			}

			result[1] = text.length() - 1;
			index = 0;
			while (index < strs.length) {
				int sep = text.indexOf(strs[index], position);
				if (sep != -1) {
					if (sep <= result[1]) {
						result[1] = sep + strs[index].length() - 1;
					}
				}
				index++;
			}
		}

		// Trailing CR and LF are trimmed off the end bound.
		while (result[1] > 0
				&& (text.charAt(result[1]) == '\r' || text.charAt(result[1]) == '\n')) {
			result[1]--;
		}

		return result;
	}

	public static Bitmap getStartCircle() {
		return startCircle;
	}

	public static Bitmap getStartLine() {
		return startLine;
	}

	public static Bitmap getEndCircle() {
		return endCircle;
	}

	public static Bitmap getEndLine() {
		return endLine;
	}

	/**
	 * In column mode 1, returns -1 when the first used line is blank through to the end of the
	 * content, otherwise 0. Other modes return 2.
	 */
	// ---- The names TextDraw uses when it walks the paragraphs of a page ----

	public final long getParaOffset() {
		return getStartOffset();
	}

	/** Byte offset in the file where line starts. */
	public final long getFileOffset(int line) {
		return getBookPosition(line);
	}

	/** Character index of the first line shown on the page. */
	public final int getFirstCharOffset() {
		return getCurrentLineStart();
	}

	/**
	 * Returns the line count (or the row count of a measured segment), not a character count.
	 */
	public final int getCharCount() {
		return getLineCount();
	}

	/** Character index where line starts. */
	public final int getCharOffset(int line) {
		return getLineStart(line);
	}

	/** First line of the paragraph shown on the page. */
	public final int getStartIndex() {
		return getCurrentLine();
	}

	/** Line where the page cuts the paragraph, -1 when it is shown to its end. */
	public final int getTailIndex() {
		return getLineCursor();
	}

	/** Line that holds the character index. */
	public final int getRow(int charIndex) {
		return lineOfOffset(charIndex);
	}

	/** X of a character, -1 when the index is outside the laid out text. */
	public final float getCharX(int charIndex) {
		if (charX == null || charIndex < 0 || charIndex >= charX.length) {
			return -1.0F;
		}
		return charX[charIndex];
	}

	/**
	 * Negative results are clamped to 0, and a null content gives 0.
	 */
	public final int lengthFrom(int charIndex) {
		return content == null ? 0 : Math.max(0, content.length() - charIndex);
	}

	public final String getTextFrom(int line) {
		if (content == null) {
			return "";
		}
		// An empty slot gives -1 and an index out of range gives 0; either way the text then
		// starts from the paragraph's beginning.
		int start = getLineStart(line);
		if (start < 0 || start > content.length()) {
			start = 0;
		}
		return content.substring(start);
	}

	public final int[] getWordRange(int charIndex) {
		return getSentenceBounds(charIndex);
	}

	/** Plain text paragraphs are never links. */
	public final boolean isLink() {
		return false;
	}

	public final float getLinkOffset() {
		return 0.0F;
	}

	public final String getLinkUrl() {
		return null;
	}

	/**
	 * Only the first filled line is examined, and the text is scanned from its start to the end of
	 * the paragraph. Ideographic space, tab, space, NUL, LF and CR all count as blank. With no
	 * filled line the result is 0.
	 */
	public final int getStartEdgeFlag() {
		
		if (settings.getColumnMode() == 1) {
			boolean isEmpty = false;
			if (lineStarts.length > 0) {
				// only the first line with a valid start is checked
				for (int i = 0; i < lineStarts.length; i++) {
					if (lineStarts[i]<0) {
						continue;
					}
					isEmpty = true;
					for (int j = lineStarts[i]; j < content.length(); j++) {
						if (content.charAt(j) != '\u3000' && 
								content.charAt(j) != '\t' && 
								content.charAt(j) != ' ' && 
								content.charAt(j) != 0 && 
								content.charAt(j) != 10 && 
								content.charAt(j) != 13) {
							isEmpty = false;
							break;
						}
					}
					break;
				}
			}

			return isEmpty ? -1 : 0;
		} else {
			return 2;
		}
	}

	/**
	 * In column mode 1, returns 1 when the last filled line is blank through to the end of the
	 * paragraph, and 0 otherwise, including when there is no filled line; other modes return 2.
	 */
	public final int getEndEdgeFlag() {
		if (settings.getColumnMode() == 1) {
			boolean isEmpty = false;
			if (lineStarts.length > 0) {
				// only the last line with a valid start is checked
				for (int i = lineStarts.length-1; i >= 0; i--) {
					if (lineStarts[i]<0) {
						continue;
					}
					isEmpty = true;
					for (int j = lineStarts[i]; j < content.length(); j++) {
						if (content.charAt(j) != '\u3000' && 
								content.charAt(j) != '\t' && 
								content.charAt(j) != ' ' && 
								content.charAt(j) != 0 && 
								content.charAt(j) != 10 && 
								content.charAt(j) != 13) {
							isEmpty = false;
							break;
						}
					}
					break;
				}
			}

			return isEmpty ? 1 : 0;
		} else {
			return 2;
		}
	}
}
