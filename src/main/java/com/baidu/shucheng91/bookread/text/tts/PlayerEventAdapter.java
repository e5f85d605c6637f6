/*
 * Forwards speaking-engine events to TtsController: a start clears the panel's waiting text, a
 * stop stops the panel, and certain progress codes stop or pause playback.
 */
package com.baidu.shucheng91.bookread.text.tts;

import com.melritix.engine.BaseSpeaker;

final class PlayerEventAdapter
  implements BaseSpeaker.Callback
{
  final TtsController owner;
  
  PlayerEventAdapter(TtsController paramTtsController)
  {
    owner = paramTtsController;
  }
  
  @Override
  public final void onStart()
  {
    owner.resetPanel();
  }
  
  @Override
  public final void onStop()
  {
    owner.stopPanel();
  }
  
  @Override
  public final void onProgress(int paramInt)
  {
    // The low byte selects the event and the next byte its detail: 0x0202 calls stopOrPause,
    // 0x0302 calls stop, and other codes are ignored.
    switch (paramInt & 0xFF)
    {
    case 2: 
      switch ((0xFF00 & paramInt) >> 8)
      {
      case 2: 
        owner.stopOrPause();
        return;
      case 3: 
        owner.stop();
        return;
      }
      return;
    }
  }
}
