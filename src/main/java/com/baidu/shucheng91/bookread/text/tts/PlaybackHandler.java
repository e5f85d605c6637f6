/*
 * On the Handler's thread, message 0 reports the end of speech to the controller's speechListener
 * with no error; any other message gets the default Handler handling.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.os.Handler;
import android.os.Message;

final class PlaybackHandler
  extends Handler
{
  final TtsController controller;
  
  PlaybackHandler(TtsController paramTtsController)
  {
    controller = paramTtsController;
  }
  
  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default: 
      super.handleMessage(msg);
      return;
    case 0: 
      controller.speechListener.onEnd(null);
      return;
    }
  }
}
