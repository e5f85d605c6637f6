/*
 * Holds everything drawn on one reading page and paints it onto a Canvas. The page content is the
 * main text with its character positions, extra characters placed one by one, line segments,
 * colored highlight rectangles, images and bitmaps. The page can also get the reading-info header
 * or footer, a percent-progress label and a bookmark icon. prepare() allocates the buffers before
 * a page is filled; drawAtY and drawPageProgress both paint through drawContent. The progress
 * percent and the page text string stay cached on the object until recycle(), which also recycles
 * owned bitmaps and empties every list.
 */
package com.baidu.shucheng91.bookread.text.textpanel.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.text.readfile.TextPage;
import com.baidu.shucheng91.bookread.text.textpanel.ReadInfoPainter;
import com.baidu.shucheng91.common.BitmapUtils;
import com.baidu.shucheng91.common.ContentInsets;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class PageProgressPainter
  implements Serializable
{
  /**
   * Main page text; drawContent draws it against charPositions, which must hold an x,y pair for
   * each of its characters.
   */
  private StringBuffer pageText;
  /**
   * x,y pairs for pageText, two floats per character; prepare allocates 3072 floats, room for 1536
   * characters, and nothing here grows it.
   */
  private float[] charPositions;
  /**
   * Characters added one at a time by addChar, drawn in textColor at the pairs in
   * drawnTextPositions.
   */
  private StringBuffer drawnText;
  private float[] drawnTextPositions;
  private int textColor;
  /**
   * Flat x0,y0,x1,y1 list of line segments; only the first lineCount*4 floats are valid.
   */
  private float[] lineCoords;
  private ArrayList<HighlightRect> highlights;
  private ArrayList<ImageItem> images;
  private ArrayList<BitmapItem> bitmaps;
  /**
   * When set, drawPageProgress uses fileLength as the position, so the label reads 100%.
   */
  private boolean useFileLength;
  private int lineCount = 0;
  private long fileLength;
  private boolean showBookmark = false;
  /**
   * Set when the cached progress was computed on the opening page, so later redraws keep drawing
   * the footer instead of the header.
   */
  private boolean firstPage = false;
  /**
   * String form of pageText, built on first draw and reused. Only prepare and recycle reset it, so
   * text changed after a draw is not shown until then.
   */
  String cachedText = null;
  // Reading progress in percent, computed once per page
  Float progressPercent = null;
  
  public final void setFileLength(long length)
  {
    fileLength = length;
  }
  
  public final void setShowBookmark(boolean show)
  {
    showBookmark = show;
  }
  
  /**
   * Must run before any drawing or clearItems, since those use pageText and the lists without null
   * checks. Buffers are allocated once and kept; progressPercent is not reset here, only in
   * recycle.
   */
  public final void prepare()
  {
    useFileLength = false;
    firstPage = false;
    if (highlights == null) {
      highlights = new ArrayList();
    }
    if (images == null) {
      images = new ArrayList();
    }
    if (bitmaps == null) {
      bitmaps = new ArrayList();
    }
    if (drawnTextPositions == null) {
      drawnTextPositions = new float[2];
    }
    if (charPositions == null) {
      charPositions = new float[3072];
    }
    if (pageText == null) {
      pageText = new StringBuffer();
    }
    cachedText = null;
    lineCount = 0;
  }
  
  /**
   * Drops images and bitmaps without recycling their pixels, unlike recycle().
   */
  public final void clearItems()
  {
    bitmaps.clear();
    images.clear();
  }
  
  /**
   * Empties all content and recycles every image's bitmap and every bitmap item marked for
   * recycling, so this painter owns those bitmaps. Clearing progressPercent and firstPage makes
   * the next drawPageProgress compute progress anew.
   */
  public final void recycle()
  {
    useFileLength = false;
    if (pageText != null) {
      pageText.delete(0, pageText.length());
    }
    if (drawnText != null) {
      drawnText.delete(0, drawnText.length());
    }
    if (highlights != null) {
      highlights.clear();
    }
    Object iterator;
    if (images != null)
    {
      iterator = images.iterator();
      while (((Iterator)iterator).hasNext()) {
        ((ImageItem)((Iterator)iterator).next()).recycle();
      }
      images.clear();
    }
    if (bitmaps != null)
    {
      iterator = bitmaps.iterator();
      while (((Iterator)iterator).hasNext()) {
        ((BitmapItem)((Iterator)iterator).next()).recycle();
      }
      bitmaps.clear();
    }
    cachedText = null;
    lineCount = 0;
    progressPercent = null;
    firstPage = false;
  }
  
  /**
   * Removes bitmaps and highlights without recycling bitmap pixels; text, lines and images stay.
   */
  public final void clearDrawables()
  {
    if (bitmaps != null) {
      bitmaps.clear();
    }
    if (highlights != null) {
      highlights.clear();
    }
  }
  
  public final StringBuffer getText()
  {
    return pageText;
  }
  
  public final float[] getCharPositions()
  {
    return charPositions;
  }
  
  public final void setUseFileLength(boolean use)
  {
    useFileLength = use;
  }
  
  public final boolean isUseFileLength()
  {
    return useFileLength;
  }
  
  public final void setTextColor(int color)
  {
    textColor = color;
  }
  
  public final void addHighlight(HighlightRect highlight)
  {
    if (highlights != null) {
      highlights.add(highlight);
    }
  }
  
  /**
   * Each segment takes four floats at offset 4*lineCount, with the array grown first. For example,
   * with two lines stored, the third goes into indices 8 to 11 after capacity reaches 12.
   */
  public final void addLine(float startX, float startY, float stopX, float stopY)
  {
    if (lineCoords == null) {
      lineCoords = new float['P'];
    }
    lineCoords = CommonUtils.ensureFloatCapacity(lineCoords, 4 * (lineCount + 1));
    lineCoords[(4 * lineCount)] = startX;
    lineCoords[(4 * lineCount + 1)] = startY;
    lineCoords[(4 * lineCount + 2)] = stopX;
    lineCoords[(4 * lineCount + 3)] = stopY;
    lineCount += 1;
  }
  
  public final void addImage(ImageItem image)
  {
    if ((images != null) && (image != null)) {
      images.add(image);
    }
  }
  
  public final void addBitmap(BitmapItem bitmap)
  {
    if ((bitmaps != null) && (bitmap != null)) {
      bitmaps.add(bitmap);
    }
  }
  
  /**
   * Stores the char, then its x,y at the pair matching its index. For example, the third char is
   * written to indices 4 and 5, after a capacity check for 2*(2+1)=6 floats made before appending.
   */
  public final void addChar(char ch, float x, float y)
  {
    if (drawnText == null) {
      drawnText = new StringBuffer();
    }
    if (drawnTextPositions == null) {
      drawnTextPositions = new float['<'];
    }
    drawnTextPositions = CommonUtils.ensureFloatCapacity(drawnTextPositions, 2 * (drawnText.length() + 1));
    drawnText.append(ch);
    drawnTextPositions[(2 * (drawnText.length() - 1))] = x;
    drawnTextPositions[(2 * (drawnText.length() - 1) + 1)] = y;
  }
  
  /** TextDraw's name for drawAtY. */
  public final void draw(Canvas canvas, float y, Paint paint, boolean progressShown)
  {
    drawAtY(canvas, y, paint, progressShown);
  }

  /** TextDraw's name for drawPageProgress. */
  public final void drawAt(Canvas canvas, float x, float y, Paint paint, boolean progressShown, LinkedList<TextPage> paragraphs)
  {
    drawPageProgress(canvas, x, y, paint, progressShown, paragraphs);
  }

  /**
   * Draws the page content shifted down by y, with no header, footer, progress label or bookmark.
   */
  public final void drawAtY(Canvas canvas, float y, Paint paint, boolean progressShown)
  {
    canvas.save();
    canvas.translate(0.0F, y);
    drawContent(canvas, paint, progressShown);
    canvas.restore();
  }
  
  /**
   * Draws the content at (x,y), then picks the header or footer and prints the progress percent.
   * The percent is computed only on the first call after recycle and cached in progressPercent.
   */
  public final void drawPageProgress(Canvas canvas, float x, float y, Paint paint, boolean progressShown, LinkedList<TextPage> paragraphs)
  {
    canvas.save();
    canvas.translate(x, y);
    

    drawContent(canvas, paint, progressShown);
    // The first paragraph's page supplies the reading position; the same variable is later reused
    // for the content insets.
    Object pageOrInsets = (paragraphs != null) && (paragraphs.size() != 0) ? paragraphs.get(0) : null;
    long position;
    if (progressPercent == null)
    {
      position = pageOrInsets != null ? ((TextPage)pageOrInsets).getBookPosition(((TextPage)pageOrInsets).getCurrentLine()) : 0L;
      // A position of at most 3 on its first line, or no paragraph at all, counts as the opening
      // page, which gets the footer instead of the header.
      if ((position <= 3L) && ((pageOrInsets == null) || (((TextPage)pageOrInsets).getCurrentLine() == 0)))
      {
        firstPage = true;
        ReadInfoPainter.getInstance().drawFooter(canvas);
      }
      else
      {
        ReadInfoPainter.getInstance().drawHeader(canvas);
      }
      if (useFileLength) {
        position = fileLength;
      }
      if (fileLength == 0L)
      {
        ErrorLogger.log("fileLength = 0 !");
        progressPercent = Float.valueOf(0.0F);
      }
      else
      {
        // The long division runs before the float conversion, so only whole percents come out:
        // position 1234 of fileLength 5000 gives 123400/5000 = 24, shown as "24.0%".
        progressPercent = Float.valueOf((float)(100L * position / fileLength));
      }
    }
    else
    {
      // In the cached case the footer is repeated for the opening page or for a percent below
      // 0.0001; otherwise the header is drawn.
      if ((!firstPage) && (!(progressPercent.floatValue() < 1.0E-004D)))
      {
        ReadInfoPainter.getInstance().drawHeader(canvas);
      }
      else
      {
        ReadInfoPainter.getInstance().drawFooter(canvas);
      }
    }
    DecimalFormat format = new DecimalFormat("###0.0");
    String progressText = new StringBuilder(String.valueOf(format.format(progressPercent))).append("%").toString();
    ReadInfoPainter.getInstance().drawDetailAndProgress(canvas, progressText);
    if (showBookmark)
    {
      pageOrInsets = ContentInsets.getInsets();
      Bitmap bookmark = ((BitmapDrawable)ApplicationInit.appContext.getResources().getDrawable(R.drawable.lite_mark_bookmarks)).getBitmap();
      // Places the icon at the right edge, moved in by its own width, the left inset and a margin
      // dimension, and lifted by the top inset above the translated origin.
      canvas.drawBitmap(bookmark, canvas.getWidth() - bookmark.getWidth() - ((Rect)pageOrInsets).left - ApplicationInit.appContext.getResources().getDimension(R.dimen.lite_refresh_strip_td_margin_right), -((Rect)pageOrInsets).top, paint);
    }
    canvas.restore();
  }
  
  /**
   * The paint order sets the stacking: optional text line, highlights, added chars, lines, images,
   * bitmaps, then the main text on top. The paint's color is saved and restored around highlights
   * and added chars, so the caller's paint keeps its color.
   */
  private void drawContent(Canvas canvas, Paint paint, boolean progressShown)
  {
    if (progressShown) {
      ReadInfoPainter.getInstance().drawTextLine(canvas);
    }
    int savedColor;
    Iterator iterator;
    HighlightRect highlight;
    if ((highlights != null) && (highlights.size() != 0))
    {
      savedColor = paint.getColor();
      iterator = highlights.iterator();
      while (iterator.hasNext())
      {
        highlight = (HighlightRect)iterator.next();
        paint.setColor(highlight.color);
        canvas.drawRect(highlight.rect, paint);
      }
      paint.setColor(savedColor);
    }
    if (drawnText != null)
    {
      savedColor = paint.getColor();
      paint.setColor(textColor);
      canvas.drawPosText(drawnText.toString(), drawnTextPositions, paint);
      paint.setColor(savedColor);
    }
    if (lineCount > 0) {
      // drawLines counts floats, not segments, hence lineCount*4.
      canvas.drawLines(lineCoords, 0, lineCount * 4, paint);
    }
    if ((images != null) && (images.size() > 0))
    {
      iterator = images.iterator();
      while (iterator.hasNext())
      {
        ImageItem image = (ImageItem)iterator.next();
        if (!BitmapUtils.isEmpty(image.bitmap)) {
          canvas.drawBitmap(image.bitmap, image.x, image.y, paint);
        }
      }
    }
    if ((bitmaps != null) && (bitmaps.size() > 0))
    {
      iterator = bitmaps.iterator();
      while (iterator.hasNext())
      {
        BitmapItem bitmapItem = (BitmapItem)iterator.next();
        if (!BitmapUtils.isEmpty(bitmapItem.bitmap)) {
          canvas.drawBitmap(bitmapItem.bitmap, bitmapItem.x, bitmapItem.y, paint);
        }
      }
    }
    if (cachedText == null) {
      cachedText = pageText.toString();
    }
    // Uses the paint's current color; Canvas throws if charPositions has fewer than two floats per
    // character of cachedText.
    canvas.drawPosText(cachedText, charPositions, paint);
  }
  
  /**
   * Copies the four edges into its own RectFex, so later changes to the passed RectF don't move
   * the highlight.
   */
  public final class HighlightRect
    implements Serializable
  {
    public RectFex rect;
    public int color;
    
    public HighlightRect(RectF bounds, int highlightColor)
    {
      rect = new RectFex(bounds.left, bounds.top, bounds.right, bounds.bottom);
      color = highlightColor;
    }
  }
  
  /**
   * Image placed at x,y within the page; the three strings are kept as given and handed back by
   * the getters. recycle frees the bitmap and nulls it, so a second call does nothing.
   */
  public final class ImageItem
    implements Serializable
  {
    protected float x;
    protected float y;
    protected Bitmap bitmap;
    protected String label;
    protected String path;
    protected String extra;
    
    public ImageItem(String segmentText, String bookName, String chapterTitle)
    {
      label = segmentText;
      path = bookName;
      extra = chapterTitle;
    }
    
    public final void setPosition(float left, float top)
    {
      x = left;
      y = top;
    }
    
    public final String getLabel()
    {
      return label;
    }
    
    public final String getPath()
    {
      return path;
    }
    
    public final String getExtra()
    {
      return extra;
    }
    
    public final void setBitmap(Bitmap newBitmap)
    {
      bitmap = newBitmap;
    }
    
    public final void recycle()
    {
      if (!BitmapUtils.isEmpty(bitmap))
      {
        bitmap.recycle();
        bitmap = null;
      }
    }
  }
  
  /**
   * Bitmap drawn at x,y. needsRecycle, set true by the constructor, lets recycle free the bitmap
   * and null it.
   */
  public final class BitmapItem
    implements Serializable
  {
    protected float x;
    protected float y;
    protected Bitmap bitmap;
    protected boolean needsRecycle;
    
    public BitmapItem(Bitmap bitmap, float left, float top)
    {
      x = left;
      y = top;
      this.bitmap = bitmap;
      needsRecycle = true;
    }
    
    protected final void recycle()
    {
      if ((needsRecycle) && (!BitmapUtils.isEmpty(bitmap)))
      {
        bitmap.recycle();
        bitmap = null;
      }
    }
  }
}
