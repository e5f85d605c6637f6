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
  private StringBuffer pageText;
  private float[] charPositions;
  private StringBuffer drawnText;
  private float[] drawnTextPositions;
  private int textColor;
  private float[] lineCoords;
  private ArrayList<HighlightRect> highlights;
  private ArrayList<ImageItem> images;
  private ArrayList<BitmapItem> bitmaps;
  private boolean useFileLength;
  private int lineCount = 0;
  private long fileLength;
  private boolean showBookmark = false;
  private boolean firstPage = false;
  String cachedText = null;
  // Reading progress in percent, computed once per page
  Float progressPercent = null;
  
  public final void setFileLength(long paramLong)
  {
    fileLength = paramLong;
  }
  
  public final void setShowBookmark(boolean paramBoolean)
  {
    showBookmark = paramBoolean;
  }
  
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
  
  public final void clearItems()
  {
    bitmaps.clear();
    images.clear();
  }
  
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
    Object localObject;
    if (images != null)
    {
      localObject = images.iterator();
      while (((Iterator)localObject).hasNext()) {
        ((ImageItem)((Iterator)localObject).next()).recycle();
      }
      images.clear();
    }
    if (bitmaps != null)
    {
      localObject = bitmaps.iterator();
      while (((Iterator)localObject).hasNext()) {
        ((BitmapItem)((Iterator)localObject).next()).recycle();
      }
      bitmaps.clear();
    }
    cachedText = null;
    lineCount = 0;
    progressPercent = null;
    firstPage = false;
  }
  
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
  
  public final void setUseFileLength(boolean paramBoolean)
  {
    useFileLength = paramBoolean;
  }
  
  public final boolean isUseFileLength()
  {
    return useFileLength;
  }
  
  public final void setTextColor(int paramInt)
  {
    textColor = paramInt;
  }
  
  public final void addHighlight(HighlightRect highlight)
  {
    if (highlights != null) {
      highlights.add(highlight);
    }
  }
  
  public final void addLine(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    if (lineCoords == null) {
      lineCoords = new float['P'];
    }
    lineCoords = CommonUtils.ensureFloatCapacity(lineCoords, 4 * (lineCount + 1));
    lineCoords[(4 * lineCount)] = paramFloat1;
    lineCoords[(4 * lineCount + 1)] = paramFloat2;
    lineCoords[(4 * lineCount + 2)] = paramFloat3;
    lineCoords[(4 * lineCount + 3)] = paramFloat4;
    lineCount += 1;
  }
  
  public final void addImage(ImageItem paramImageItem)
  {
    if ((images != null) && (paramImageItem != null)) {
      images.add(paramImageItem);
    }
  }
  
  public final void addBitmap(BitmapItem paramBitmapItem)
  {
    if ((bitmaps != null) && (paramBitmapItem != null)) {
      bitmaps.add(paramBitmapItem);
    }
  }
  
  public final void addChar(char paramChar, float paramFloat1, float paramFloat2)
  {
    if (drawnText == null) {
      drawnText = new StringBuffer();
    }
    if (drawnTextPositions == null) {
      drawnTextPositions = new float['<'];
    }
    drawnTextPositions = CommonUtils.ensureFloatCapacity(drawnTextPositions, 2 * (drawnText.length() + 1));
    drawnText.append(paramChar);
    drawnTextPositions[(2 * (drawnText.length() - 1))] = paramFloat1;
    drawnTextPositions[(2 * (drawnText.length() - 1) + 1)] = paramFloat2;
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

  public final void drawAtY(Canvas paramCanvas, float paramFloat, Paint paramPaint, boolean paramBoolean)
  {
    paramCanvas.save();
    paramCanvas.translate(0.0F, paramFloat);
    drawContent(paramCanvas, paramPaint, paramBoolean);
    paramCanvas.restore();
  }
  
  public final void drawPageProgress(Canvas paramCanvas, float paramFloat1, float paramFloat2, Paint paramPaint, boolean paramBoolean, LinkedList<TextPage> paramLinkedList)
  {
    paramCanvas.save();
    paramCanvas.translate(paramFloat1, paramFloat2);
    

    drawContent(paramCanvas, paramPaint, paramBoolean);
    Object localObject = (paramLinkedList != null) && (paramLinkedList.size() != 0) ? paramLinkedList.get(0) : null;
    long l;
    if (progressPercent == null)
    {
      l = localObject != null ? ((TextPage)localObject).getBookPosition(((TextPage)localObject).getCurrentLine()) : 0L;
      if ((l <= 3L) && ((localObject == null) || (((TextPage)localObject).getCurrentLine() == 0)))
      {
        firstPage = true;
        ReadInfoPainter.getInstance().drawFooter(paramCanvas);
      }
      else
      {
        ReadInfoPainter.getInstance().drawHeader(paramCanvas);
      }
      if (useFileLength) {
        l = fileLength;
      }
      if (fileLength == 0L)
      {
        ErrorLogger.log("fileLength = 0 !");
        progressPercent = Float.valueOf(0.0F);
      }
      else
      {
        progressPercent = Float.valueOf((float)(100L * l / fileLength));
      }
    }
    else
    {
      if ((!firstPage) && (!(progressPercent.floatValue() < 1.0E-004D)))
      {
        ReadInfoPainter.getInstance().drawHeader(paramCanvas);
      }
      else
      {
        ReadInfoPainter.getInstance().drawFooter(paramCanvas);
      }
    }
    DecimalFormat localDecimalFormat = new DecimalFormat("###0.0");
    String str = new StringBuilder(String.valueOf(localDecimalFormat.format(progressPercent))).append("%").toString();
    ReadInfoPainter.getInstance().drawDetailAndProgress(paramCanvas, str);
    if (showBookmark)
    {
      localObject = ContentInsets.getInsets();
      Bitmap localBitmap = ((BitmapDrawable)ApplicationInit.appContext.getResources().getDrawable(R.drawable.lite_mark_bookmarks)).getBitmap();
      paramCanvas.drawBitmap(localBitmap, paramCanvas.getWidth() - localBitmap.getWidth() - ((Rect)localObject).left - ApplicationInit.appContext.getResources().getDimension(R.dimen.lite_refresh_strip_td_margin_right), -((Rect)localObject).top, paramPaint);
    }
    paramCanvas.restore();
  }
  
  private void drawContent(Canvas paramCanvas, Paint paramPaint, boolean paramBoolean)
  {
    if (paramBoolean) {
      ReadInfoPainter.getInstance().drawTextLine(paramCanvas);
    }
    int i;
    Iterator localIterator;
    HighlightRect localPageProgressPainter;
    if ((highlights != null) && (highlights.size() != 0))
    {
      i = paramPaint.getColor();
      localIterator = highlights.iterator();
      while (localIterator.hasNext())
      {
        localPageProgressPainter = (HighlightRect)localIterator.next();
        paramPaint.setColor(localPageProgressPainter.color);
        paramCanvas.drawRect(localPageProgressPainter.rect, paramPaint);
      }
      paramPaint.setColor(i);
    }
    if (drawnText != null)
    {
      i = paramPaint.getColor();
      paramPaint.setColor(textColor);
      paramCanvas.drawPosText(drawnText.toString(), drawnTextPositions, paramPaint);
      paramPaint.setColor(i);
    }
    if (lineCount > 0) {
      paramCanvas.drawLines(lineCoords, 0, lineCount * 4, paramPaint);
    }
    if ((images != null) && (images.size() > 0))
    {
      localIterator = images.iterator();
      while (localIterator.hasNext())
      {
        ImageItem localImageItem = (ImageItem)localIterator.next();
        if (!BitmapUtils.isEmpty(localImageItem.bitmap)) {
          paramCanvas.drawBitmap(localImageItem.bitmap, localImageItem.x, localImageItem.y, paramPaint);
        }
      }
    }
    if ((bitmaps != null) && (bitmaps.size() > 0))
    {
      localIterator = bitmaps.iterator();
      while (localIterator.hasNext())
      {
        BitmapItem localBitmapItem = (BitmapItem)localIterator.next();
        if (!BitmapUtils.isEmpty(localBitmapItem.bitmap)) {
          paramCanvas.drawBitmap(localBitmapItem.bitmap, localBitmapItem.x, localBitmapItem.y, paramPaint);
        }
      }
    }
    if (cachedText == null) {
      cachedText = pageText.toString();
    }
    paramCanvas.drawPosText(cachedText, charPositions, paramPaint);
  }
  
  public final class HighlightRect
    implements Serializable
  {
    public RectFex rect;
    public int color;
    
    public HighlightRect(RectF paramRectF, int paramInt)
    {
      rect = new RectFex(paramRectF.left, paramRectF.top, paramRectF.right, paramRectF.bottom);
      color = paramInt;
    }
  }
  
  public final class ImageItem
    implements Serializable
  {
    protected float x;
    protected float y;
    protected Bitmap bitmap;
    protected String label;
    protected String path;
    protected String extra;
    
    public ImageItem(String paramString1, String paramString2, String paramString3)
    {
      label = paramString1;
      path = paramString2;
      extra = paramString3;
    }
    
    public final void setPosition(float paramFloat1, float paramFloat2)
    {
      x = paramFloat1;
      y = paramFloat2;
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
    
    public final void setBitmap(Bitmap paramBitmap)
    {
      bitmap = paramBitmap;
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
  
  public final class BitmapItem
    implements Serializable
  {
    protected float x;
    protected float y;
    protected Bitmap bitmap;
    protected boolean needsRecycle;
    
    public BitmapItem(Bitmap bitmap, float paramFloat1, float paramFloat2)
    {
      x = paramFloat1;
      y = paramFloat2;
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
