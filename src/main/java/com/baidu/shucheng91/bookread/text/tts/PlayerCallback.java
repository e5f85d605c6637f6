/*
 * Callback interface for a range change, a speed change, a page change and playback start.
 */
package com.baidu.shucheng91.bookread.text.tts;

public abstract interface PlayerCallback
{
  public abstract void onRangeChanged(int paramInt1, int paramInt2);
  
  public abstract void onSpeedChanged(int paramInt);
  
  public abstract void onPageChanged(int paramInt);
  
  public abstract void onStart();
}
