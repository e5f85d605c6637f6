/*
 * Shows each received message's String payload as a toast. MainThreadGuard creates it only on the
 * main thread, so its messages are handled there.
 */
package com.baidu.shucheng91.config;

import android.os.Handler;
import android.os.Message;

import com.baidu.shucheng91.common.ToastUtil;

final class WarningHandler extends Handler {
  WarningHandler(MainThreadGuard owner) {
    this.owner = owner;
  }
  final MainThreadGuard owner;

  @Override
  public final void handleMessage(Message msg) {
    ToastUtil.showToast((String)msg.obj);
  }
}
