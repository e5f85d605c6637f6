/*
 * Shows paged image content as a vertical strip of three screen-high buffers, tempBmp[0..2], drawn
 * at drawY, drawY + screenHeight and drawY + 2 × screenHeight. drawPage composes a page from
 * list's row regions of the source bitmap, scaled by the font size. current holds the row where
 * the next page starts, and history maps a page counter to a page's first row so earlier pages can
 * be rebuilt. scroll moves drawY, renders a page and rotates the buffers at each boundary, and
 * sends hint codes to mHintHandler. The bitmap, list, three buffers and handler must be set before
 * preloadPages; screenHeight comes only from the (Context, int) constructor.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.baidu.shucheng91.bookread.text.textpanel.page.TextPage;
import com.baidu.shucheng91.setting.AppSettings;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.InputStream;
import java.util.ArrayList;

public class ImageView extends View
{
	private Paint p;
	
	private Bitmap bmp = null;
	private Bitmap[] tempBmp = null;
	
	private int screenHeight;
	/**
	 * Y of the top buffer; scroll renders a new page once it passes -2 × screenHeight or 0.
	 */
	private int drawY;
	
	private int current;
	private SparseIntArray history = new SparseIntArray();
	private boolean reachedEnd = false;
	/**
	 * Page counter of the bottom buffer: preloadPages leaves it at 3, and each forward or backward
	 * page adds or subtracts 1.
	 */
	private int offset = 0;
	
	private Drawable background = null;
	private boolean btransparent = true;
	
	/**
	 * 3 allows free scrolling. drawPage lowers it to 2 or 1 when the content ends with fewer than
	 * three recorded pages; scroll then stops at the second page or does not move.
	 */
	private int ispreseted = 3;
	
	ArrayList<ArrayList<Rect>> list = null;
	
	/**
	 * Gray level clearBackground treats as background; while it is 255, each call detects it
	 * again.
	 */
	private int bg = 255;
	
	private Handler mHintHandler = null;
	
	public ImageView(Context context) {
		super(context);
	}
	
	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageView(Context context, int sceenHeight) {
		super(context);
		this.screenHeight = sceenHeight;
		ErrorLogger.debug("sceenHeight="+this.screenHeight);
	}
	
	public void setImageIsTransparent(boolean bt) {
		this.btransparent = bt;
	}
	
	public final void clearBackgroundDrawable() {
		this.background = null;
	}
	
	
	public void setTempBitmapDrawStart(int y)
	{
		this.drawY = y;
	}
	
	
	public void setBitmap(Bitmap bmp)
	{
		this.bmp = bmp;
	}
	
	public void setList(ArrayList<ArrayList<Rect>> list)
	{
		this.list = list;
	}
	
	
	public void setTempBitmap(Bitmap[] bmp)
	{
		this.tempBmp = bmp;
	}
	
	
	/**
	 * Renders the first three pages into buffers 0 to 2, recording each page's start row under
	 * history keys 1 to 3 before drawing it.
	 */
	public final void preloadPages()
	{
		for(int i = 0; i < 3; ++i)
		{
			this.history.put(i+1, this.current);
			drawPage(3 + i);
		}
	}
	
	public final void recycle()
	{
		if (this.bmp != null)
		{
			this.bmp.recycle();
			this.bmp = null;
		}
		this.background = null;
	}
	
	
	public final void resetBackgroundDrawable() {
		this.background = null;
	}
	

	/**
	 * Index 0 renders the next page into buffer 0, first recording or replaying its start row at
	 * history[offset]. Index 2 renders the previous page from history[offset - 2]; for example,
	 * offset 4 drops to 3 and page 1 is redrawn. Indexes 3 to 5 are preload writes to buffers 0 to
	 * 2.
	 */
	private void drawPage(int index)
	{		
		if (this.bmp == null){
			return;
		}
		int tempIndex = 0;
		if(index == 0)
		{
			offset ++;

			if (this.history.indexOfKey(offset) == -1)
			{
				this.history.put(offset, current);
			}else {
				this.current = this.history.get(offset);
			}
		}
		else if(index == 2)
		{
			--offset;

			if (offset < 2)
			{
				return;
			}
			this.current = this.history.get(offset - 2);
		}		
		if(index >= 3)
		{
			index -= 3;
			offset++;
		}
		
		Canvas c = new Canvas(this.tempBmp[index]);
		int size = this.list.size();
		int width = 0;
		int drawPiont = AppSettings.getInstance().getLineSpacing() * 2;
		
		Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		TextPage.clearBitmap(tempBmp[index]);

		float tempTextSize = 12 + AppSettings.getInstance().getFontSize();
		if(tempTextSize > 40)
			tempTextSize = 40;
		else if (tempTextSize < 15)
			tempTextSize = 15;
		// Font size 8 gives 20 and ratio 1.0; font size 30 clamps to 40 and gives ratio 2.0.
		float ratio = tempTextSize / 20;

		ArrayList<Rect> alistRect = new ArrayList<Rect>();
		Rect temp = null;
		for(int j =	current ; j < size; ++j)
		{
			tempIndex = this.list.get(j).size();
			width = 0;
			for(int k = 0; k < tempIndex; ++k)
			{
				Rect rect = this.list.get(j).get(k);
				// Regions sit side by side in a row, and rows advance by the last region's height
				// plus line spacing. Only the first region of a row after the page's first row is
				// tested against screenHeight, so the first row is always drawn.
				temp = new Rect(width, drawPiont, ((int)(width + rect.width() * ratio)), ((int )(rect.height() * ratio)) + drawPiont );
				
				width += temp.width();
				

				// page is full: remember where the next page starts
				if(k == 0 && j > this.current && temp.bottom > screenHeight)
				{
					this.current = j;
					if(this.btransparent == false){
						clearBackground(index, alistRect);
					}
					return;

				}
				
				tempPaint.setSubpixelText(true);
				tempPaint.setAntiAlias(true);
				if (alistRect.size() < 2)
				{
					alistRect.add(temp);
				}
								
				c.drawBitmap(bmp, rect, temp,tempPaint);
				
			}
			drawPiont += temp.height() + AppSettings.getInstance().getLineSpacing();
		}
		if(this.btransparent == false){
			clearBackground(index, alistRect);
		}
		
		
		this.current = size;
		this.reachedEnd = true;
		size = this.history.size();
		
		if(size >= 3)
			return;
		else if (size <= 1)
		{
			this.ispreseted = 1;
			return;
		}
		else
			this.ispreseted = Math.min(this.ispreseted, 2);
		
	}
	
	
	/**
	 * Positive y moves content up toward later pages. Hints sent are 5 when pulling down at the
	 * top, 1 when forward movement is blocked, -5 after a forward move and -1 after a backward
	 * one.
	 */
	public final void scroll(int y)
	{
		
		int temp = this.drawY;
		this.drawY -= y;
		
		if(temp == 0 && this.drawY > 0 && y < 0)
		{
			this.drawY += y;
			invalidate();
			mHintHandler.sendEmptyMessage(5);
			return;
		}
		
		if (this.ispreseted < 3)
		{
			if (this.ispreseted != 2)
			{
				this.drawY = temp;
				if (y > 0)
				{
					mHintHandler.sendEmptyMessage(1);
				}
				return;
			}
			if(this.drawY <= - screenHeight && y > 0)
			{
				this.drawY = -screenHeight;
				invalidate();
				mHintHandler.sendEmptyMessage(1);
				return;
			}
		}
		// The bottom buffer has reached the top of the screen. The next page is drawn into buffer
		// 0, the swaps turn [A, B, C] into [B, C, new], and drawY moves down one screen, e.g.
		// -1610 to -810 with screenHeight 800.
		if (this.drawY <= -screenHeight * 2)
		{
			if(this.reachedEnd == true && y > 0)
			{
				this.drawY = -screenHeight * 2;
				invalidate();
				mHintHandler.sendEmptyMessage(1);
				return;

			}
			
			drawPage(0);
			
			Bitmap b;
			b = this.tempBmp[0];
			this.tempBmp[0] = this.tempBmp[2];
			this.tempBmp[2] = b;
			b = this.tempBmp[0];
			this.tempBmp[0] = this.tempBmp[1];
			this.tempBmp[1] = b;
			
			this.drawY += screenHeight;
		}
		else if(this.drawY >= 0)
		{		
			// Counter 3 means page 1 is already in the top buffer.
			if (offset == 3)
			{
				this.drawY = 0;
				invalidate();
				return;
			}
			this.reachedEnd = false;
			
			// The swaps turn [A, B, C] into [new, A, B], and drawY set to -screenHeight keeps A at
			// the top of the screen.
			drawPage(2);

			Bitmap b;
			b = this.tempBmp[0];
			this.tempBmp[0] = this.tempBmp[2];
			this.tempBmp[2] = b;
			
			b = this.tempBmp[1];
			this.tempBmp[1] = this.tempBmp[2];
			this.tempBmp[2] = b;
			this.drawY = -this.screenHeight;
		}
		if(y > 0){

			mHintHandler.sendEmptyMessage(-5);
		}
		
		if(y < 0){
			mHintHandler.sendEmptyMessage(-1);
		}
		invalidate();
	}
	
	/**
	 * Tests a gray copy of the page to find the background level, then clears only the alpha of
	 * pixels at that level in the color copy, which is written back.
	 */
	private void clearBackground(int index, ArrayList<Rect> alR)
	{
		ErrorLogger.debug("clearBackground=" + index);
		int width = tempBmp[index].getWidth();	
		int height = tempBmp[index].getHeight();
		ErrorLogger.debug("clearWidth=" + width);
		ErrorLogger.debug("clearHeight=" + height);
				
		int pixels[] = new int[width * height];
		int tempS[] = new int[width * height];
		tempBmp[index].getPixels(pixels, 0, width, 0, 0, width, height);
		tempBmp[index].getPixels(tempS, 0, width, 0, 0, width, height);
		int bgNum[] = new int[256];
		int w = 0;
		
		// convert to grayscale in fixed point
		for(int j = 0; j < height; ++j){
			for(int i = 0; i < width; ++i){
				
				pixels[j*width+i] = (pixels[j*width+i] & 0XFFFFFF);
				// The weights sum to 2^20, so the shift yields 0 to 255; white 0xFFFFFF maps to
				// 255.
				pixels[j*width+i] = ((pixels[j*width+i] >> 16) & 0XFF) * 313524 + ((pixels[j*width+i] >> 8) & 0XFF) * 615514 +
				(pixels[j*width+i] & 0XFF) * 119538 >> 20;			
					
			}
		}
		if(bg == 255)
		{
			// Samples only the first tenth of the pixels, counting those whose row lies within a
			// recorded region.
			for (int i = 0; i < width*height / 10; ++i)
			{
				boolean inTextRow = false;
				for (int j = 0; j < alR.size(); ++j )
				{
					if(i / width >= alR.get(j).top && i / width <= alR.get(j).bottom )
					{
						inTextRow = true;
						break;
					}			
				}
				if(inTextRow)
				{
					bgNum[pixels[ i ] ] += 1;
					++w;
				}
			}
			
			// Takes the highest level holding at least half the samples, e.g. 520 of 1000 gives 5.
			// If none does, or nothing was sampled, bg stays 255.
			for (int i = 255; i > 0 ; --i)
			{
				if(w == 0)
				{
					bg = 255;
					break;
				}
				if (bgNum[i] * 10 / w >= 5)
				{
					bg = i;
					break;
				}
			}
		}
		ErrorLogger.error("bgColor="+ bg);
		System.gc();
		for(int j = 0; j < height; ++j){
			for(int i = 0; i < width; ++i){
				if(pixels[j*width+i] != bg)
				{
					pixels[j*width+i] = (pixels[j*width+i] | 0XFF000000);
				}
				else
				{
					tempS[j*width+i] =(tempS[j*width+i] &0X00FFFFFF);
				}
				
			
			}
		}
		
		
		
		tempBmp[index].setPixels(tempS, 0, width, 0 ,0 ,width ,height);			
		


	}
	@Override
	public void onDraw(Canvas canvas) 
	{	
		System.gc();
		
		if (this.p == null)
		{
			this.p = new Paint();
		}

		// The asset drawable is loaded once and cached until recycle or a reset method clears it;
		// otherwise the solid backgroundColor fills the view.
		if(VipImage.backgroundAsset != null && !VipImage.backgroundAsset.equals(""))
		{
			if(this.background == null)
			{
				InputStream temp = null;
				try {
					
					temp = this.getContext().getAssets().open(VipImage.backgroundAsset);
					} 
				catch (Exception e) {

					e.printStackTrace();
				}			
				this.background = Drawable.createFromStream(temp, "bg.jpg");
				this.background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				this.background.draw(canvas);
			}
			else
			{
				this.background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				this.background.draw(canvas);
			}
				
		}
		else
		{
			canvas.drawColor(VipImage.backgroundColor);
		}
		if(this.tempBmp != null && this.tempBmp.length == 3){
		canvas.drawBitmap(tempBmp[0], 0, this.drawY ,this.p);
		canvas.drawBitmap(tempBmp[1], 0, this.drawY + this.screenHeight ,this.p);
		canvas.drawBitmap(tempBmp[2], 0, this.drawY + this.screenHeight * 2 ,this.p);
		}
	}
	
	public void setHintHandler(Handler handler) {
		mHintHandler = handler;
	}

}
