/*
 * Warns when an HTTP request runs on the main thread. It logs an error and, through a lazily
 * created WarningHandler, posts the same text to be shown as a toast.
 */
package com.baidu.shucheng91.config;

import android.os.Handler;

import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;

public final class MainThreadGuard {
  private Handler handler = null;
  
  protected final void warnIfOnMainThread() {
    if (CommonUtils.isMainLooper()) {
      if (this.handler == null) {
        this.handler = createHandler();
      }
      StringBuffer msg = new StringBuffer("ANR WARM ");
      msg.append("http request");
      msg.append(" in main thread ! may be ANR !");
      if (this.handler != null) {
        this.handler.obtainMessage(0, msg.toString()).sendToTarget();
      }
      ErrorLogger.error(msg.toString());
    }
  }
  
  /**
   * Returns null if constructing the handler throws; warnIfOnMainThread then skips the toast but
   * still logs.
   */
  private Handler createHandler()
  {
    Handler localHandler = null;
    try {
      localHandler = new WarningHandler(this);
    } catch (Exception e) {
    }
    return localHandler;
  }
}
